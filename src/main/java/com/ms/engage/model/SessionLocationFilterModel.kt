/*
 * An immutable id and name pair; as a data class, it is equal only when both fields match.
 */
package com.ms.engage.model

data class SessionLocationFilterModel(val locationId: String, val locationName: String)
