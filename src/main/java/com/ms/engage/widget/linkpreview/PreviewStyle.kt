package com.ms.engage.widget.linkpreview

/**
 * How much of a link preview is shown: SIMPLE shows the underlined address, DETAILS the plain
 * address, STRIP no address.
 */
enum class PreviewStyle {
    SIMPLE,
    DETAILS,
    STRIP
}
