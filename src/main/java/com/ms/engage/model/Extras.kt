/*
 * Gson reads four optional link keys into nullable Strings, so a missing key stays null.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class Extras(
    @SerializedName("iframe_url")
    val iframeUrl: String?,
    @SerializedName("mlink")
    val mlink: String?,
    @SerializedName("video_url")
    val videoUrl: String?,
    @SerializedName("video_url_mobile")
    val videoUrlMobile: String?
)
