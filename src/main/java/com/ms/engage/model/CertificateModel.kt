package com.ms.engage.model

/**
 * A certificate the learner earned. obtainedAt is epoch seconds or milliseconds as text;
 * certificateStatus is 1 while expiring soon (expiringText tells when) and 2 once expired.
 */
data class CertificateModel(
    val certificateId: String,
    val courseId: String,
    val courseName: String,
    val downloadUrl: String,
    val previewUrl: String,
    val obtainedAt: String,
    val validity: String,
    val certificateStatus: Int,
    val expiringText: String
)
