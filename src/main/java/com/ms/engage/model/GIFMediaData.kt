/*
 * Gson model pairing GIF image data with its media id and selected item type.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class GIFMediaData(
    @SerializedName("imageData")
    val imageData: GifImageData,
    @SerializedName("mediaId")
    val mediaId: String,
    @SerializedName("selectedItemType")
    val selectedItemType: String
)
