/*
 * Search bar hooks for local filtering, searching on the server, toggling the search UI and
 * supplying the hint text.
 */
package com.ms.engage.callback;

public interface SearchBarListener {
    void filterQuery(String query);

    void searchOnServer(String query);

    void isSearchUIEnable(boolean isEnable);

    String getHintText();
}
