package com.ms.engage.model

/**
 * A clear-after choice for a custom status; position is its 1-based place in the choice list.
 */
data class ClearAfter(val key: Int, val name: String, val position: Int)
