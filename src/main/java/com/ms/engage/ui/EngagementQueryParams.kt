package com.ms.engage.ui

/** The query parameters an engagement update of a post is sent with. */
class EngagementQueryParams {
    fun getPostEngagementParams(entityId: String?): HashMap<String, String> =
        hashMapOf("entity_type" to "post", "entity_id" to (entityId ?: ""))
}
