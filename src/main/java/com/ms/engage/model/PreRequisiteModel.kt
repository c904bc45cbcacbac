/*
 * An immutable id and name pair; LearnModel keeps a list of these.
 */
package com.ms.engage.model

data class PreRequisiteModel(val id: String, val name: String)
