/*
 * An immutable id and title pair; data-class equality compares both values.
 */
package com.ms.engage.model

data class SessionTimeFilterModel(val timeId: String, val timeTitle: String)
