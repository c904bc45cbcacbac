/*
 * Gson fills these through their SerializedName keys. ar and height are nullable, so missing
 * values become null, not zero.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class Dimension(
    @SerializedName("ar")
    val ar: Int?,
    @SerializedName("height")
    val height: Int?,
    @SerializedName("key")
    val key: String,
    @SerializedName("label")
    val label: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("imageSize")
    val imageSize: String,
    @SerializedName("value")
    val value: String
)
