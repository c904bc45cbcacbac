/*
 * One row of the type-ahead list; the adapter draws rows with isHeader set as section titles,
 * others as results.
 */
package com.ms.engage.ui.search

data class TypeAhead(
    val id: String,
    val name: String,
    val mLink: String,
    val imgUrl: String,
    val icon: String,
    val color: String,
    val backgroundColor: String,
    val isHeader: Boolean = false,
    val moduleName: String
)
