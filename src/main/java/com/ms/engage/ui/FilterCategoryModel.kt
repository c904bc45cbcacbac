/*
 * Holds a filter category's ID, name and replaceable, nullable option list.
 */
package com.ms.engage.ui

import java.util.ArrayList

data class FilterCategoryModel(val filterId: String, val filterName: String, var optionList: ArrayList<MediaCategoryModel>?)
