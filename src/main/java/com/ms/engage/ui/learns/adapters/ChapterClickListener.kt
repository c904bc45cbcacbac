package com.ms.engage.ui.learns.adapters

/** Told which chapter of a course was tapped. */
interface ChapterClickListener {
    fun chapterClicked(chapterId: String)
}
