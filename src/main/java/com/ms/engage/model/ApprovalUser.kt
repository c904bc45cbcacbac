/*
 * Holds one user shown in an approval step; only name can be reassigned.
 */
package com.ms.engage.model

data class ApprovalUser(val icon: String, var name: String, val mlink: String, val audianceType: String)
