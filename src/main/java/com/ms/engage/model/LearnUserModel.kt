/*
 * Plain user record; every field defaults to an empty string.
 */
package com.ms.engage.model

data class LearnUserModel(
    var id: String = "",
    var name: String = "",
    var profileImg: String = "",
    var designation: String = ""
) {
    /**
     * Renders as the name alone.
     */
    override fun toString(): String {
        return name
    }
}
