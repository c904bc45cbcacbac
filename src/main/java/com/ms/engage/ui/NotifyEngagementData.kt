package com.ms.engage.ui

/** An engagement update of a post (who viewed it), published by the post's page. */
data class NotifyEngagementData(val communityId: String?, val postId: String, val queryParams: HashMap<String, String>)
