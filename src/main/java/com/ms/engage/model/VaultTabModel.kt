/*
 * An immutable id and name; data-class equality compares both values.
 */
package com.ms.engage.model

data class VaultTabModel(val id: String, val name: String)
