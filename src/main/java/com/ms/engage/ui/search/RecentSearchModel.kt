/*
 * Immutable recent-search entry whose equality compares title, query, isAdmin and url.
 */
package com.ms.engage.ui.search

data class RecentSearchModel(
    val title:String,
    val query:String,
    val isAdmin:Boolean,
    val url:String
)
