/*
 * Gson model pairing one Image with its dimension, title, alt text and a title error flag.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

/**
 * Since ar is typed Any?, it accepts any JSON value, or none.
 */
data class ImageData(
    @SerializedName("altText")
    val altText: String,
    @SerializedName("ar")
    val ar: Any?,
    @SerializedName("dimension")
    val dimension: Dimension,
    @SerializedName("image")
    val image: Image,
    @SerializedName("title")
    val title: String,
    @SerializedName("titleError")
    val titleError: Boolean
)
