/*
 * Declares an activity that reuses HashTagsActivity, adding no members.
 */
package com.ms.engage.ui.hashtag

class SelectedHashTagActivity : HashTagsActivity()
