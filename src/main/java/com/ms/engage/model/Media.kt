/*
 * Groups eleven format variants of one media item, each read by Gson from the JSON key named in
 * its SerializedName annotation.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

/**
 * Each variant has its own type, so variants with different fields, such as Mp4 with its duration,
 * stay distinct.
 */
data class Media(
    @SerializedName("gif")
    val gif: Gif,
    @SerializedName("loopedmp4")
    val loopedmp4: Loopedmp4,
    @SerializedName("mediumgif")
    val mediumgif: Mediumgif,
    @SerializedName("mp4")
    val mp4: Mp4,
    @SerializedName("nanogif")
    val nanogif: Nanogif,
    @SerializedName("nanomp4")
    val nanomp4: Nanomp4,
    @SerializedName("nanowebm")
    val nanowebm: Nanowebm,
    @SerializedName("tinygif")
    val tinygif: Tinygif,
    @SerializedName("tinymp4")
    val tinymp4: Tinymp4,
    @SerializedName("tinywebm")
    val tinywebm: Tinywebm,
    @SerializedName("webm")
    val webm: Webm
)
