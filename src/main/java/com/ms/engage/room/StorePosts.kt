/*
 * Tags each post with the given type and inserts it through the post DAO, which the function
 * returns.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log
import com.ms.engage.Cache.Post

internal suspend fun StorePosts(context: Context, mList: ArrayList<Post>, postType: String) = MARecentDatabase.getRoomDb(context).postModelDao().apply {
    for (i in mList.indices) {
        val post = mList[i]
        post.postID = post.id
        if (!post.postDBType.contains(postType))
            // Tags build up with a pipe after each one, so "A|" with type "B" becomes "A|B|".
            post.postDBType = post.postDBType + "$postType|"
        Log.d("storePost", "" + insert(post))
    }
}
