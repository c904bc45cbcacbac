/*
 * Gson reads the appName key of one JSON object into this value.
 */
package com.ms.engage.model

import com.google.gson.annotations.SerializedName

data class MACompanyList(
    @SerializedName("appName")
    val appName: String
)
