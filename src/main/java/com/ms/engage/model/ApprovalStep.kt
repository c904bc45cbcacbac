/*
 * Holds one approval step with its user list, date label and colour, approver name, comment and
 * date; only dateLabel can be reassigned.
 */
package com.ms.engage.model

data class ApprovalStep(
    val label: String,
    val user: ArrayList<ApprovalUser>,
    var dateLabel: String,
    val dateLabelColor: String,
    val approver_comment: String,
    val approver_name: String,
    val date: String
)
