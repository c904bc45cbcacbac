/*
 * Subject, body and process status that FeedActions reads from an approval_info object.
 */
package com.ms.engage.model

data class ApprovalInfo(val subject: String, val body: String, val processStatus: String)
