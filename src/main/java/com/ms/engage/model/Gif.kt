/*
 * Gson model for one GIF rendition: its dims list, preview, size and url.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class Gif(
    @SerializedName("dims")
    val dims: List<Int>,
    @SerializedName("preview")
    val preview: String,
    @SerializedName("size")
    val size: Int,
    @SerializedName("url")
    val url: String
)
