/*
 * Gson maps the JSON key rowId onto the property id, alongside rows.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class HiddenTag (
	@SerializedName("rows") val rows : List<String>,
	@SerializedName("rowId") val id : String
)
