/*
 * Holds one rendition's dims list, preview string, integer size and url, each read from the
 * matching JSON key.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class Mediumgif(
    @SerializedName("dims")
    val dims: List<Int>,
    @SerializedName("preview")
    val preview: String,
    @SerializedName("size")
    val size: Int,
    @SerializedName("url")
    val url: String
)
