/*
 * Pairs image data with a media id and a selected item type string, all read by Gson.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class MediaData(
    @SerializedName("imageData")
    val imageData: ImageData,
    @SerializedName("mediaId")
    val mediaId: String,
    @SerializedName("selectedItemType")
    val selectedItemType: String
)
