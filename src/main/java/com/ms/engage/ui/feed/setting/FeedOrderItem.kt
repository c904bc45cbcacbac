/*
 * Holds one feed option: key, display name, active flag, and enable flag, which defaults to true.
 */
package com.ms.engage.ui.feed.setting

data class FeedOrderItem(var key: String,
                         var name: String,
                         var isActive: Boolean,
                         var isEnable: Boolean = true)
