/*
 * Status stays fixed; user name, image URL and time can be reassigned later.
 */
package com.ms.engage.model

data class GovernanceModel (
    val govStatus: String,
    var govUserName: String,
    var govUserImageUrl: String,
    var govTime :String
)
