/*
 * Keeps a Room database that holds snapshots of in-memory caches (recent items, media, trackers,
 * notes, feeds, direct messages, posts, conversations, users, library, learning data) and moves
 * them back into `Cache`, `FeedsCache` and `RecentCache`. Each store method hands a list to an
 * action class on an IO coroutine and returns at once. Most restore methods run synchronously on
 * the caller's thread: they read a table, sort rows into cache lists by tag strings, and then
 * delete those rows. A snapshot can therefore be restored only once, unless it is stored again.
 * Every DAO call goes through the lazily built singleton from `getRoomDb`.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.RecentCache
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.FixedSizeQueue
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.model.NoteModel
import com.ms.engage.model.TrackerModel
import com.ms.engage.room.entites.RecentModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ms.imfusion.model.MConversation
import java.lang.reflect.Type
import java.util.Vector

/**
 * Lists every table held in one database file; raising `version` without a matching migration
 * sends users on versions 10 and up into Room's migration check at open time.
 */
@Database(
    entities = [RecentModel::class, MediaGalleryItem::class, TrackerModel::class, NoteModel::class, Feed::class, DirectMessage::class, Post::class, LibraryModel::class, LearnSectionModel::class, CourseCategoryModel::class, EngageUser::class, MConversation::class],
    version = 15,
    exportSchema = false
)
abstract class MARecentDatabase : RoomDatabase() {
    /**
     * Instance-level Gson that writes `ByteArray` fields as Base64 text; the companion's store and
     * restore methods serialize with `Utility.gson`, so this adapter only applies where this
     * instance's `gson` is used.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(ByteArray::class.java, Base64ByteArrayAdapter())
        .create()

    abstract fun recentDao(): RecentModelDao

    abstract fun mediaDao(): MediaModelDao

    abstract fun trackerDao(): TrackerModelDao

    abstract fun noteDao(): NoteModelDao

    abstract fun feedModelDao(): FeedDao

    abstract fun directMessageModelDao(): DirectMessageModelDao

    abstract fun postModelDao(): PostDao

    abstract fun libraryModelDao(): LibraryDao

    abstract fun learnSectionDao(): LearnSectionModelDao

    abstract fun engageUserModelDao(): EngageUserModelDao

    abstract fun courseCategoryModelDaoDao(): CourseCategoryModelDao

    abstract fun mConversationDao(): MConversationDao

    // Serializes byte arrays as Base64 strings without line wrapping
    private class Base64ByteArrayAdapter : JsonSerializer<ByteArray>,
        JsonDeserializer<ByteArray> {
        /**
         * Reads a JSON string back into bytes; a non-string element makes `asString` throw, and
         * malformed Base64 makes `Base64.decode` throw `IllegalArgumentException`.
         */
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ByteArray {
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }

        /**
         * `NO_WRAP` keeps the whole encoding on one line, so the JSON string holds no embedded
         * newlines, and it decodes with the same flag used in `deserialize`.
         */
        override fun serialize(
            src: ByteArray, typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }
    }

    companion object {
        /**
         * Null until the first `getRoomDb` call, then holds the single shared instance; it is a
         * public `var`, so assigning it from outside replaces the instance every caller gets.
         */
        var database: MARecentDatabase? = null

        /** The instance of getRoomDb; the room actions call it by these two names. */
        operator fun invoke(context: Context) = getRoomDb(context)

        /**
         * Same result as `invoke`; both simply return `getRoomDb(context)`.
         */
        fun getDatabase(context: Context) = getRoomDb(context)


        @Synchronized
        fun getRoomDb(context: Context): MARecentDatabase {
            if (database == null) {
                // Builds the database in a file named "MARecentDatabase" and stores it in
                // `database`; later calls reuse it and ignore their `context` argument.
                database = Room.databaseBuilder(
                    context,
                    MARecentDatabase::class.java,
                    "MARecentDatabase"
                )
                    .addCallback(RoomCallback())
                    .fallbackToDestructiveMigrationFrom(
                        1,
                        2,
                        3,
                        4,
                        5,
                        6,
                        7,
                        8,
                        9
                    )
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_10_11)
                    .addMigrations(MIGRATION_11_12)
                    .addMigrations(MIGRATION_12_13)
                    .addMigrations(MIGRATION_13_14)
                    .addMigrations(MIGRATION_14_15)
                    .build()
            }
            return database as MARecentDatabase
        }


        /**
         * Hands the clearing to `ClearRecentData` on an IO coroutine and returns at once, so the
         * rows may still exist right after this call returns.
         */
        fun deleteRecentDb(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearRecentData(context).execute() }
        }


        /**
         * Serializes each queue element to JSON and writes all of them as `RecentModel` rows
         * tagged with `type`, one of the simple class names "EngageUser", "Project",
         * "MediaGalleryItem" or "String". Any other `type` matches no branch, so an empty list is
         * inserted. Elements are cast to the type named, so the queue contents must match it.
         */
        fun storeRecentModel(
            fixedSizeQueue: FixedSizeQueue<*>,
            type: String,
            context: Context
        ) {
            val list = ArrayList<RecentModel>()
            try {
                when (type) {
                    // This branch has no per-item catch: a failed cast or `toJson` on any user
                    // jumps to the outer catch, and `insertAll` is skipped for the whole queue.
                    EngageUser::class.java.simpleName -> {
                        for (obj in fixedSizeQueue) {
                            val user = obj as EngageUser
                            val json = Utility.gson.toJson(user, EngageUser::class.java)
                            list.add(RecentModel(type, json))
                        }
                    }

                    Project::class.java.simpleName -> {
                        for (obj in fixedSizeQueue) {
                            val team = obj as Project
                            // In the Project, media and query branches an element that fails to
                            // serialize is dropped and the rest are still written; the cast sits
                            // outside the inner try, though, so a wrong-typed element still aborts
                            // the whole store.
                            try {
                                val json = Utility.gson.toJson(team, Project::class.java)
                                list.add(RecentModel(type, json))
                            } catch (e: Throwable) {
                            }
                        }
                    }

                    MediaGalleryItem::class.java.simpleName -> {
                        for (obj in fixedSizeQueue) {
                            val item = obj as MediaGalleryItem
                            try {
                                val json = Utility.gson.toJson(item, MediaGalleryItem::class.java)
                                list.add(RecentModel(type, json))
                            } catch (e: Throwable) {
                            }
                        }
                    }

                    String::class.java.simpleName -> {
                        for (obj in fixedSizeQueue) {
                            val query = obj as String
                            try {
                                val json = Utility.gson.toJson(query, String::class.java)
                                list.add(RecentModel(type, json))
                            } catch (e: Throwable) {
                            }
                        }
                    }
                }
                // Runs synchronously on the caller's thread; an insert failure is swallowed by the
                // catch below, so callers get no sign that nothing was saved.
                getRoomDb(context).recentDao().insertAll(list)
            } catch (t: Throwable) {
            }
        }

        /**
         * Loads the `RecentModel` rows for `type`, decodes each one and adds it to the matching
         * `RecentCache` collection, then deletes those rows. Any exception stops the loop where it
         * is: items already added stay in the cache, and the final `deleteByType` is skipped, so
         * the rows remain.
         */
        fun restoreRecentModel(
            context: Context,
            type: String
        ) {
            try {
                val list = getRoomDb(context).recentDao().getAll(type)
                if (type == EngageUser::class.java.simpleName) {
                    // Walks the DAO result from its last element to its first, so the cache
                    // receives the rows in reverse of the order `getAll` returns them.
                    val it = list!!.listIterator(list.size)
                    while (it.hasPrevious()) {
                        val item = it.previous()
                        val user = Utility.gson
                            .fromJson(item.json, EngageUser::class.java)
                        RecentCache.recentlyAccessedPeople.add(user)
                    }
                } else if (type == Project::class.java.simpleName) {
                    val it = list!!.listIterator(list.size)
                    while (it.hasPrevious()) {
                        val item = it.previous()
                        val team =
                            Utility.gson.fromJson(item.json, Project::class.java)
                        RecentCache.recentlyAccessedTeam.add(team)
                    }
                } else if (type == String::class.java.simpleName) {
                    val it = list!!.listIterator(list.size)
                    while (it.hasPrevious()) {
                        val item = it.previous()
                        val query =
                            Utility.gson.fromJson(item.json, String::class.java)
                        RecentCache.recentlySearchHints.add(query)
                    }
                } else if (type == MediaGalleryItem::class.java.simpleName) {
                    // For media, the rows of this type are deleted before decoding starts; a
                    // decode failure partway through therefore loses the remaining stored media
                    // entries, unlike the other types.
                    val it = list!!.listIterator(list.size)
                    getRoomDb(context).recentDao()
                        .deleteByType(MediaGalleryItem::class.java.simpleName)
                    while (it.hasPrevious()) {
                        val item = it.previous()
                        val mediaItem = Utility.gson
                            .fromJson(item.json, MediaGalleryItem::class.java)
                        val mediaMap = Cache.mediaGalleryMasterList
                        // The recent-media queue holds the shared instance from
                        // `Cache.mediaGalleryMasterList`: an existing master item absorbs the
                        // stored fields through `merge`, and otherwise the decoded item becomes
                        // the master entry.
                        if (mediaMap.containsKey(mediaItem.id)) {
                            val masterGalleryItem = mediaMap.get(mediaItem.id)
                            masterGalleryItem!!.merge(mediaItem)
                            mediaMap[mediaItem.id]
                        } else {
                            mediaMap.put(mediaItem.id, mediaItem)
                        }
                        RecentCache.recentlyAccessedMedia.add(mediaMap.get(mediaItem.id))
                    }
                }
                // Runs for every `type`, including ones that matched no branch, so calling this
                // with an unknown type still clears that type's rows.
                getRoomDb(context).recentDao().deleteByType(type)
            } catch (e: Exception) {
            }
        }


        fun deleteRecentByTypeDb(context: Context, type: String) {
            CoroutineScope(Dispatchers.IO).launch { DeleteRecentByType(context, type).execute() }
        }


        fun storeMediaModel(
            list: ArrayList<MediaGalleryItem>,
            context: Context
        ) {
            // Passes the list to `StoreMediaItemsAction` inside an IO coroutine; the caller should
            // not change the list afterwards, because the coroutine may read it later.
            CoroutineScope(Dispatchers.IO).launch { StoreMediaItemsAction(context, list) }
        }

        /**
         * Restores media only while `Cache.mainMediaGalleryItems` is empty. If it already has
         * items, the method returns without reading the table and the stored rows stay for a later
         * call.
         */
        fun restoreMediaModel(context: Context) {
            try {
                if (Cache.mainMediaGalleryItems.isEmpty()) {
                    val list = getRoomDb(context).mediaDao().getAll()
                    Log.w("restoreMediaModel", "restoreMediaModel size :: " + list!!.size)
                    Cache.mainMediaGalleryItems.clear()
                    Cache.mainMediaGalleryItems.addAll(list)

                    // Keeps one object per media id in `Cache.mediaGalleryMasterList`; when an id
                    // already exists, the stored row is merged into the master object, so
                    // `mainMediaGalleryItems` and the master map can hold different objects for
                    // that id.
                    for (item in list) {
                        if (Cache.mediaGalleryMasterList.containsKey(item.id)) {
                            val masterGalleryItem =
                                Cache.mediaGalleryMasterList.get(item.id)
                            masterGalleryItem!!.merge(item)
                            Cache.mediaGalleryMasterList.get(item.id)
                        } else Cache.mediaGalleryMasterList.put(item.id, item)
                    }
                    Log.w(
                        "restoreMediaModel",
                        "restoreMediaModel size :: " + Cache.mainMediaGalleryItems.size
                    )
                    // Clears the media table only after the caches are filled; an exception
                    // earlier skips this step, so the rows survive for a retry.
                    getRoomDb(context).mediaDao().deleteAll()
                    return
                }
                return
            } catch (e: Exception) {
            }
        }

        fun deleteMediaDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearMediaTable(context).execute() }
        }

        fun storeTrackerModel(
            list: ArrayList<TrackerModel>,
            context: Context
        ) {
            // Passes the trackers to `ReplaceTrackers` on an IO coroutine and returns without
            // waiting.
            CoroutineScope(Dispatchers.IO).launch { ReplaceTrackers(context, list) }
        }

        /**
         * Fills the tracker caches from the table only while `Cache.allTrackerList` is empty.
         * `masterTracker` is keyed by tracker id, so a repeated id keeps the last row read.
         */
        fun restoreTrackerModel(context: Context) {
            try {
                if (Cache.allTrackerList.isEmpty()) {
                    val list = getRoomDb(context).trackerDao().getAll()
                    Cache.allTrackerList.addAll(list)
                    Cache.pinnedTrackerList.clear()
                    Cache.masterTracker.clear()

                    for (trackerList in list) {
                        Cache.masterTracker.put(trackerList.id, trackerList)
                        // Pinned trackers appear in both `allTrackerList` and `pinnedTrackerList`
                        // as the same object.
                        if (trackerList.isPinned) Cache.pinnedTrackerList.add(trackerList)
                    }
                    getRoomDb(context).trackerDao().deleteAll()
                    // After a restore both refresh flags are raised, so the restored trackers
                    // count as stale cached data rather than fresh server data.
                    Cache.trackerForceRefreshAll = true
                    Cache.trackerForceRefreshPinned = true
                    return
                }
                return
            } catch (e: Exception) {
            }
        }

        fun deleteTrackerDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearTrackerData(context).execute() }
        }


        fun storeNoteModel(
            list: ArrayList<NoteModel>,
            type: String,
            context: Context
        ) {
            // Stores notes with their list tag `type` through `StoreNotesAction` on an IO
            // coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                StoreNotesAction(
                    context,
                    type,
                    list
                )
            }
        }

        /**
         * Rebuilds the four note caches from the table only while `Cache.allNotes` is empty.
         */
        fun restoreNoteModel(context: Context) {
            try {
                if (Cache.allNotes.isEmpty()) {
                    val list = getRoomDb(context).noteDao().getAll()
                    Log.w("restoreNoteModel", "restoreNoteModel size :: " + list!!.size)
                    Cache.allNotes.clear()
                    Cache.pinnedNotes.clear()
                    Cache.masterNotes.clear()
                    Cache.myNotes.clear()

                    for (note in list) {
                        Cache.masterNotes.put(note.id, note)
                        // Tags are matched as substrings, so one note can land in several lists;
                        // for example, a type holding both "ALL" and "PINNED" puts the note in
                        // `allNotes` and `pinnedNotes`. A note whose `type` is null throws here
                        // and aborts the restore with the caches partly filled.
                        if (note.type!!.contains("ALL")) Cache.allNotes.add(note)
                        if (note.type!!.contains("MY")) Cache.myNotes.add(note)
                        if (note.type!!.contains("PINNED")) Cache.pinnedNotes.add(note)
                        // Clears the tag on the in-memory note once it is sorted, so the DB
                        // bookkeeping value does not stay on cached objects.
                        note.type = ""
                    }
                    getRoomDb(context).noteDao().deleteAll()
                    Cache.allNotesForceRefresh = true
                    Cache.pinnedNotesForceRefresh = true
                    Cache.myNotesForceRefresh = true
                    return
                }
                return
            } catch (e: Exception) {
            }
        }

        fun deleteNoteDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearNoteData(context).execute() }
        }


        fun storeFeed(list: ArrayList<Feed>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch { StoreFeedsAction(context, list, type) }
        }

        /**
         * Restores feeds when at least one of the five main lists (all posts, hashtags, greetings,
         * recognitions, all questions) is empty; it returns early only when every one of them
         * already has data.
         */
        fun restoreFeed(context: Context) {
            try {
                if (!(FeedsCache.postAll.isEmpty() || FeedsCache.hashTagsFeeds.isEmpty() || FeedsCache.allGreetring.isEmpty()
                            || FeedsCache.recognitionFeedList.isEmpty() || FeedsCache.allQuestions.isEmpty())
                ) return

                val list = getRoomDb(context).feedModelDao().getAll()

                Log.w("restoreFeed", "restoreFeed size :: " + list!!.size)
                // Once it proceeds, every feed bucket is cleared, including those that still held
                // data; for example, a non-empty `postAll` is replaced with whatever the table
                // holds.
                FeedsCache.postAll.clear()
                FeedsCache.postAnnouncement.clear()
                FeedsCache.postMustRead.clear()
                FeedsCache.postPinned.clear()

                FeedsCache.hashTagsFeeds.clear()

                FeedsCache.allGreetring.clear()
                FeedsCache.recognitionFeedList.clear()

                FeedsCache.allQuestions.clear()
                FeedsCache.answeredQuestions.clear()
                FeedsCache.unansweredQuestions.clear()
                FeedsCache.pinnedQuestions.clear()

                // Each feed goes to every bucket whose tag appears as a substring of its
                // `feedDBType`, so one stored row can fill several lists.
                for (feed in list) {
                    if (feed.feedDBType!!.contains("POST_ALL_FEED")) FeedsCache.postAll.add(feed)
                    if (feed.feedDBType!!.contains("ANNOUNCEMENT_POST_FEED")) {
                        FeedsCache.postAnnouncement.add(feed)
                    }
                    if (feed.feedDBType!!.contains("MUST_READ_POST_FEED")) {
                        FeedsCache.postMustRead.add(feed)
                    }
                    if (feed.feedDBType!!.contains("PINNED_POST_FEED")) {
                        FeedsCache.postPinned.add(feed)
                    }

                    if (feed.feedDBType!!.contains("HASHTAG_FEED")) FeedsCache.hashTagsFeeds.add(feed)

                    if (feed.feedDBType!!.contains("GREETINGS_FEED")) FeedsCache.allGreetring.add(feed)
                    if (feed.feedDBType!!.contains("RECOGNITION_FEED")
                    ) {
                        FeedsCache.recognitionFeedList.add(feed)
                    }

                    if (feed.feedDBType!!.contains("QUESTION_ALL_FEED")) FeedsCache.allQuestions.add(feed)
                    if (feed.feedDBType!!.contains("QUESTION_ANSWERED_FEED")) {
                        FeedsCache.answeredQuestions.add(feed)
                    }
                    if (feed.feedDBType!!.contains("QUESTION_UNRESPONDED_FEED")) {
                        FeedsCache.unansweredQuestions.add(feed)
                    }
                    if (feed.feedDBType!!.contains("QUESTION_PINNED_FEED")) {
                        FeedsCache.pinnedQuestions.add(feed)
                    }
                    // The master feed map keeps an object that is already present for that id; a
                    // restored feed is added only when the id is missing, so buckets can hold a
                    // different object than the master map.
                    if (FeedsCache.getMasterFeedsList().get(feed.id) == null) FeedsCache.getMasterFeedsList()
                        .put(feed.id, feed)
                    feed.feedDBType = ""
                }
                getRoomDb(context).feedModelDao().deleteAll()
                // Raises the greeting and hashtag refresh flags and clears the request-response
                // flags for recognitions and the four question lists once restored data is in
                // place.
                Cache.greetingsForceRefresh = true
                Cache.recognitionFeedRequestResponse = false
                Cache.hashtagsForceRefresh = true
                Cache.allQuestionsFeedRequestResponse = false
                Cache.answeredQuestionsFeedRequestResponse = false
                Cache.unansweredQuestionsFeedRequestResponse = false
                Cache.pinnedQuestionsFeedRequestResponse = false

                return
            } catch (e: Exception) {
            }
        }

        fun deletePostFeed(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearFeedData(context).execute() }
        }

        fun storeDirectMessage(list: ArrayList<Feed>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch { StoreDirectMessagesAction(context, list, type) }
        }

        /**
         * Unlike the feed restore, this runs with no emptiness check: it always clears all six
         * direct-message lists and refills them from the table, so an empty table leaves them all
         * empty.
         */
        fun restoreDirectMessage(context: Context) {
            try {
                val list = getRoomDb(context).directMessageModelDao().getAll()

                Log.w("restoreDirectMsg", "restoreDirectMsg size :: " + list!!.size)

                FeedsCache.unreadDirectMessagesList.clear()
                FeedsCache.directMessagesList.clear()
                FeedsCache.pinnedDirectMessagesList.clear()
                FeedsCache.draftDirectMessagesList.clear()
                FeedsCache.approvalsDirectMessagesList.clear()
                FeedsCache.archivedDirectMessagesList.clear()

                for (feed in list) {
                    // Tags are matched as substrings of `feedDBType`, so a single message can
                    // appear in the inbox and the unread, pinned or archived lists at once.
                    if (feed.feedDBType!!.contains("DM_INBOX")) {
                        FeedsCache.directMessagesList.add(feed)
                    }
                    if (feed.feedDBType!!.contains("DM_UNREAD")
                    ) {
                        FeedsCache.unreadDirectMessagesList.add(feed)
                    }

                    if (feed.feedDBType!!.contains("DM_PINNED")
                    ) {
                        FeedsCache.pinnedDirectMessagesList.add(feed)
                    }
                    if (feed.feedDBType!!.contains("DM_DRAFT")) {
                        FeedsCache.draftDirectMessagesList.add(feed)
                    }
                    if (feed.feedDBType!!.contains("DM_ACTION_ITEM")) {
                        FeedsCache.approvalsDirectMessagesList.add(feed)
                    }
                    if (feed.feedDBType!!.contains("DM_ARCHIVED")
                    ) {
                        FeedsCache.archivedDirectMessagesList.add(feed)
                    }
                    feed.feedDBType = ""
                    if (FeedsCache.getMasterFeedsList().get(feed.id) == null) {
                        FeedsCache.getMasterFeedsList()[feed.id] = feed
                    }
                }
                getRoomDb(context).directMessageModelDao().deleteAll()
                return
            } catch (e: Exception) {
            }
        }

        fun deleteDirectMessage(context: Context) {
            // Constructs `ClearDirectMessages` inside an IO coroutine and returns at once.
            CoroutineScope(Dispatchers.IO).launch { ClearDirectMessages(context) }
        }

        fun storePost(list: ArrayList<Post>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch { StorePosts(context, list, type) }
        }

        /**
         * Rebuilds draft and scheduled posts and the wiki lists held in five container `Post`
         * entries of `Cache.masterPostList`. Only those containers that already exist get their
         * `posts` cleared and refilled; a missing container causes its tagged posts to be skipped
         * for that list.
         */
        fun restorePost(context: Context) {
            try {
                val list = getRoomDb(context).postModelDao().getAll()
                Log.w("storePost", "storePost size :: " + list!!.size)
                Cache.draftPost.clear()
                Cache.schedulePost.clear()
                val recentListPost = Cache.masterPostList.get(Constants.RECENT_WIKI_ID) as Post?
                if (recentListPost != null) {
                    recentListPost.posts?.clear()
                }

                val myWikisListPost = Cache.masterPostList.get(Constants.MY_WIKIS_ID) as Post?
                if (myWikisListPost != null) {
                    myWikisListPost.posts?.clear()
                }
                val allWikiListPost = Cache.masterPostList.get(Constants.ALL_WIKIS_ID) as Post?
                if (allWikiListPost != null) {
                    allWikiListPost.posts?.clear()
                }
                val pinnedWikiListPost = Cache.masterPostList.get(Constants.PINNED_WIKI_ID) as Post?
                if (pinnedWikiListPost != null) {
                    pinnedWikiListPost.posts?.clear()
                }
                val draftWikiListPost = Cache.masterPostList.get(Constants.DRAFT_WIKIS_ID) as Post?
                if (draftWikiListPost != null) {
                    draftWikiListPost.posts?.clear()
                }
                for (i in list.indices) {
                    val post_new = list.get(i)
                    var isdraft = false
                    // Each restored post gets a file icon in the next palette colour
                    val colorInt: Int = ContextCompat.getColor(
                        context, UiUtility.getNextColor()
                    ) and 0x00FFFFFF
                    val hexColor: String = String.format("#%06x", colorInt)
                    val icon_properties = "far_fa_file_word:$hexColor"

                    post_new.iconProperties = icon_properties
                    // Draft posts are tracked in `masterPostDraftList`, keeping an existing entry
                    // for that id, and `isdraft` keeps them out of `masterPostList` further down.
                    if (post_new!!.postDBType!!.contains("DRAFT_POST")) {
                        isdraft = true
                        Cache.draftPost.add(post_new)
                        if (Cache.masterPostDraftList.get(post_new.id) == null) {
                            Cache.masterPostDraftList[post_new.id] = post_new
                        }
                    }
                    if (post_new.postDBType!!.contains("SCHEDULE_POST")) {
                        Cache.schedulePost.add(post_new)
                    }
                    if (post_new.postDBType!!.contains(Constants.RECENT_WIKI_ID) && recentListPost != null) {
                        recentListPost.posts?.add(post_new)
                    }
                    if (post_new.postDBType!!.contains(Constants.MY_WIKIS_ID) && myWikisListPost != null) {
                        myWikisListPost.posts?.add(post_new)
                    }
                    if (post_new.postDBType!!.contains(Constants.ALL_WIKIS_ID) && allWikiListPost != null) {
                        allWikiListPost.posts?.add(post_new)
                    }
                    if (post_new.postDBType!!.contains(Constants.PINNED_WIKI_ID) && pinnedWikiListPost != null) {
                        pinnedWikiListPost.posts?.add(post_new)
                    }
                    // The draft-wiki tag marks a post as a draft even when no draft-wiki container
                    // exists, so it still goes into the draft master map.
                    if (post_new.postDBType!!.contains(Constants.DRAFT_WIKIS_ID)) {
                        isdraft = true
                        if (draftWikiListPost != null) {
                            draftWikiListPost.posts?.add(post_new)
                        }
                        if (Cache.masterPostDraftList.get(post_new.id) == null) {
                            Cache.masterPostDraftList[post_new.id] = post_new
                        }
                    }
                    // Only non-draft posts whose id is not already in `masterPostList` are added
                    // there; an existing object for that id is kept.
                    if (!isdraft && Cache.masterPostList.get(post_new.id) == null) {
                        Cache.masterPostList[post_new.id] = post_new
                    }
                    // Clears the DB tag on the in-memory post after sorting, as the feed and note
                    // restores do.
                    post_new.postDBType = ""
                }
                getRoomDb(context).postModelDao().deleteAll()
                return
            } catch (e: Exception) {
            }
        }

        fun deletePost(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearPostModelTable(context).execute() }
        }

        fun storeConversationModel(
            list: kotlin.collections.ArrayList<MConversation>,
            context: Context
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                StoreConversations(
                    list,
                    context
                ).execute()
            }
        }

        /**
         * Runs on `GlobalScope`, so the restore is not tied to any lifecycle and keeps running
         * after the caller is gone.
         */
        @DelicateCoroutinesApi
        fun reStoreConversationModel(context: Context) {
            GlobalScope.launch(Dispatchers.IO) { RestoreConversations(context).execute() }
        }

        /**
         * Synchronous lookup by conversation id; it returns null both when no row matches and when
         * the query throws, after printing the stack trace.
         */
        fun getConversationModel(context: Context, convId: String): MConversation? {
            try {
                return getRoomDb(context).mConversationDao().getConversation(convId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun deleteConversationListDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearConversations(context) }
        }

        fun deleteConversationDB(
            context: Context,
            Id: String
        ) {
            CoroutineScope(Dispatchers.IO).launch { DeleteConversationById(context, Id) }
        }

        /**
         * Overload that deletes by passing the whole `MConversation` object rather than its id.
         */
        fun deleteConversationDB(context: Context, conv: MConversation) {
            CoroutineScope(Dispatchers.IO).launch { DeleteConversation(context, conv) }
        }

        fun addConversationDB(context: Context, conv: MConversation) {
            CoroutineScope(Dispatchers.IO).launch { InsertConversation(context, conv) }
        }

        /**
         * Sets a conversation's pinned state by id through `UpdateConversation` on an IO
         * coroutine.
         */
        fun updateConversationDB(context: Context, id: String, isPinned: Boolean) {
            CoroutineScope(Dispatchers.IO).launch { UpdateConversation(context, id, isPinned) }
        }

        fun storeUserModel(list: Vector<EngageUser>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch { StoreUsers(list, context) }
        }

        /**
         * Synchronous lookup by user id; as in `getConversationModel`, an exception is printed and
         * turned into a null result.
         */
        fun getUserModel(context: Context, id: String): EngageUser? {
            try {
                return getRoomDb(context).engageUserModelDao().getUser(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        @DelicateCoroutinesApi
        fun reStoreUserModel(context: Context) {
            GlobalScope.launch(Dispatchers.IO) { RestoreUsers(context).execute() }
        }

        fun deleteEngageUserDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearColleagues(context) }
        }

        fun storeLibraryModel(
            list: ArrayList<LibraryModel>,
            context: Context
        ) {
            CoroutineScope(Dispatchers.IO).launch { StoreLibraryModelsAction(list, context) }
        }

        /**
         * Copies stored library models into `Cache.libraryModelList` only while it is empty, then
         * clears the table; if the cache is not empty, the rows stay.
         */
        fun restoreLibraryModel(context: Context) {
            try {
                if (Cache.libraryModelList.isEmpty()) {
                    val list = getRoomDb(context).libraryModelDao().getAll()
                    Log.w("restoreLibraryModel", "restoreLibraryModel size :: " + list!!.size)
                    Cache.libraryModelList.addAll(list)
                    Log.w(
                        "restoreLibraryModel",
                        "restoreLibraryModel size :: " + Cache.libraryModelList.size
                    )
                    getRoomDb(context).libraryModelDao().deleteAll()
                    return
                }
                return
            } catch (e: Exception) {
            }
        }

        fun deleteLibraryDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearLibraryTable(context).execute() }
        }

        fun storeLearnSectionModel(
            list: ArrayList<LearnSectionModel>,
            context: Context
        ) {
            CoroutineScope(Dispatchers.IO).launch { StoreLearnSectionsAction(list, context) }
        }

        /**
         * There is no emptiness guard for `myLearningList`, so calling this twice before the table
         * is cleared would append the same sections again. The course map is rebuilt only when
         * `learnMasterMap` is empty.
         */
        fun restoreLearnSectionModel(context: Context) {
            try {
                val dao = getRoomDb(context).learnSectionDao()
                val list = dao.getAll()

                Log.w("restoreLearnSection", "restoreLearnSectionModel size :: " + list.size)
                Cache.myLearningList.addAll(list)
                if (Cache.learnMasterMap.isEmpty() && !Cache.myLearningList.isEmpty()) {
                    for (j in Cache.myLearningList.indices) {
                        val sectionModel = Cache.myLearningList.get(j)
                        if (!sectionModel!!.courses.isNullOrEmpty()) {
                            for (k in sectionModel.courses.indices) {
                                // Each course's `startCourseUrl` is blanked before it is indexed
                                // by id, so restored courses carry no start URL.
                                sectionModel.courses.get(k)!!.startCourseUrl = ""
                                Cache.learnMasterMap.put(
                                    sectionModel.courses.get(k)!!.id,
                                    sectionModel.courses.get(k)
                                )
                            }
                        }
                    }
                }
                dao.deleteAll()
                return
            } catch (e: Exception) {
            }
        }

        fun deleteLearnSectionDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch { ClearLearningList(context) }
        }

        fun storeCourseCategoryModel(
            maps: HashMap<String, ArrayList<CourseCategoryModel>>,
            context: Context
        ) {
            CoroutineScope(Dispatchers.IO).launch { StoreCourseCategoriesAction(maps, context) }
        }

        /**
         * `all_categories` is always replaced, even with an empty list, while
         * `recommended_categories` is set only when rows exist. Recommended entries are also
         * appended to the all list; for example, 3 stored "all" rows and 2 recommended rows leave
         * `all_categories` with 5 entries.
         */
        fun restoreCourseCategoryModel(context: Context) {
            try {
                val dao = getRoomDb(context).courseCategoryModelDaoDao()
                val viewAllList = dao.getAll("all_categories")
                Log.w(
                    "restoreCourseCategory",
                    "restoreCourseCategory ALL_CATEGORIES vsize :: " + viewAllList.size
                )
                Cache.courseCategoriesHashMap.put(
                    "all_categories",
                    ArrayList(viewAllList)
                )

                val recommendedList = dao.getAll("recommended_categories")
                Log.w(
                    "restoreCourseCategory",
                    "restoreCourseCategory  ALL_CATEGORIES size :: " + recommendedList.size
                )
                if (!recommendedList.isEmpty()) {
                    Cache.courseCategoriesHashMap.put(
                        "recommended_categories",
                        ArrayList(recommendedList)
                    )

                    Cache.courseCategoriesHashMap["all_categories"]!!.addAll(ArrayList(recommendedList))
                }
                // Clears every course-category row after both keys are read; an exception earlier
                // skips this, and the rows remain.
                dao.deleteAll()
                return
            } catch (e: Exception) {
            }
        }

        fun deleteCourseCategoryModel(context: Context) {
            // Hands the clearing to `ClearLearningSections` on an IO coroutine and returns without
            // waiting.
            CoroutineScope(Dispatchers.IO).launch { ClearLearningSections(context) }
        }
    }
}
