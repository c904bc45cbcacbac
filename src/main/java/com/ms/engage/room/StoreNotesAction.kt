package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.model.NoteModel

 /**
  * Stores notes under a type tag. The type "ALL" first clears the note table, and any other type
  * adds to the existing rows. Unlike the feed functions, the tag is appended without checking for
  * it.
  */
 internal suspend fun StoreNotesAction(
        context: Context,
        type:String,
        noteModels: ArrayList<NoteModel>
    ) {
        val roomDb = MARecentDatabase.getDatabase(context)
        val noteDao = roomDb.noteDao()
        if(type=="ALL") {
           MARecentDatabase.getDatabase(context).noteDao().deleteAll()
        }
        for (noteModel in noteModels) {
            // For example, type "" with "ALL" becomes "ALL|". A model that already carries "ALL|"
            // becomes "ALL|ALL|".
            noteModel.type=noteModel.type+type+"|"
            val inserted = noteDao.insert(noteModel)
            Log.d("storeNoteModel", inserted.toString() + "")
        }
    }
