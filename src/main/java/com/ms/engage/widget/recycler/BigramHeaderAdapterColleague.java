/*
 * Gives the sticky-header title of each row of a user list: the upper-cased first character of the
 * user's name, or "#" for it. The helper below is shared with the location list.
 */
package com.ms.engage.widget.recycler;

import com.ms.engage.Cache.EngageUser;

import java.util.List;
import java.util.Locale;

/**
 * Section titles of a colleague list: the first letter of each name.
 */
public class BigramHeaderAdapterColleague implements StickyHeadersItemDecoration.HeaderAdapter {

    private final List<EngageUser> users;

    public BigramHeaderAdapterColleague(List<EngageUser> users) {
        this.users = users;
    }

    @Override
    public String getHeaderText(int position) {
        // A position outside the list gives null, which means the row has no title.
        if (position < 0 || position >= users.size())
            return null;
        return firstLetter(users.get(position).name);
    }

    /**
     * Trims first so leading spaces are skipped: " ada" gives "A", "42nd" gives "#", and null or
     * blank gives "#". Upper-casing follows the device's default locale.
     */
    static String firstLetter(String name) {
        if (name == null || name.trim().isEmpty())
            return "#";
        String letter = name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
        return Character.isLetter(letter.charAt(0)) ? letter : "#";
    }
}
