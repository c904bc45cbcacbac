/*
 * Describes one header menu entry: label, icon, type code (default 3), click handler and extra
 * text.
 */
package com.ms.engage.utils

import android.view.View

data class HeaderIconModel( val name: String,
                            val icon: Int,
                            val type: Int = 3,
                            val listener: View.OnClickListener?,
                            var extra: String = ""
)
