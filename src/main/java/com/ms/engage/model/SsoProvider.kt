package com.ms.engage.model

/**
 * A single sign-on provider offered on the login screen; ssoKey names the provider ("G", "Okta",
 * "ADFS" ...) and url is where its sign-in starts.
 */
data class SsoProvider(val ssoKey: String, val name: String, val icon: String, val url: String)
