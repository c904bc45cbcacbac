/*
 * Holds one certificate's download and preview links, obtained time, validity, expiry text and
 * status; every field can be reassigned.
 */
package com.ms.engage.model

data class CertificateDetails(
    var id: String,
    var certificateDownloadUrl: String,
    var certificatePreviewUrl: String,
    var obtainedAt: Long,
    var validity: String,
    var expiringText: String,
    var certificatetatus: Int
)
