/*
 * Names the three kinds of view a search screen can show.
 */
package com.ms.engage.ui.search

enum class SearchViewType {
    Recent,
    TypeAhead,
    WebSearch
}
