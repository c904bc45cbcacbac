package com.ms.engage.model

/**
 * An office location by id and name only, as picked in location choosers.
 */
data class OfficeLocationModelLite(val id: String, val name: String)
