/*
 * Gson reads a row id and its list of blocks from JSON.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class HiddenRow (
	@SerializedName("rowId") val rowId : String,
	@SerializedName("blocks") val blocks : List<Block>
)
