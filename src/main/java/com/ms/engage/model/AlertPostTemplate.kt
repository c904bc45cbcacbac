package com.ms.engage.model

/**
 * A template to start a post or alert from. iconProperties "000" marks the blank template;
 * otherwise it is "bgColor:iconColor:icon", or empty when imageurl holds a picture.
 */
data class AlertPostTemplate(
    val name: String,
    val info: String,
    val iconProperties: String,
    val imageurl: String,
    val description: String
)
