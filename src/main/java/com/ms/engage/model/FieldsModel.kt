/*
 * Holds a field's id, name and its list of nested sub-field models.
 */
package com.ms.engage.model

data class FieldsModel(var id:String,var name:String,var subFields:ArrayList<SubFieldsModel>) {
}
