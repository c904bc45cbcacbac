/*
 * Keeps a most-recent-first list capped at sizeLimit entries, built on LinkedList. add puts each
 * element at the head and first drops any matching entry, so a repeat moves to the front instead
 * of being stored twice. contains and remove use their own matching: MediaGalleryItem entries
 * match by id, Strings match after trimming and ignoring case, and other types use LinkedList's
 * equals check.
 */
package com.ms.engage.model

import android.annotation.SuppressLint
import java.util.LinkedList

class FixedSizeQueue<E>(private val sizeLimit: Int) : LinkedList<E>() {

    override fun add(element: E): Boolean {
        // At capacity, the tail entry is evicted before inserting a new entry.
        if (size >= sizeLimit && !contains(element)) {
            removeAt(size -1)
        }
        if (contains(element)) {
            remove(element)
        }
        add(0, element)
        return true
    }

    @SuppressLint("SuspiciousIndentation")
    override fun addAll(elements: Collection<E>): Boolean {
        // Each element goes through add, so the last one ends at the head: addAll([x,y]) on an
        // empty queue gives [y,x].
        for (collection in elements)
            add(collection)
        return true
    }

        override fun addFirst(e: E) {
            if (size == sizeLimit) {
               removeFirst()
            }
                super.addFirst(e)
        }
        override fun addLast(e: E) {
            super.add(e)
        }

    override fun contains(element: E): Boolean {
        // Stored items are cast to the argument's type, so every entry must share that type; "
        // Foo" and "foo" count as equal.
        when (element) {
            is MediaGalleryItem -> {
                for(item in this) {
                    if(element.id == (item as MediaGalleryItem).id) {
                        return true
                    }
                }
            }
            is String -> {
                for(item in this) {
                    if(element.trim().equals((item as String).trim(),ignoreCase = true)) {
                        return true
                    }
                }
            }
            else -> {
                return super.contains(element)
            }
        }
        return false
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }


    override fun remove(element: E): Boolean {
        when (element) {
            is MediaGalleryItem -> {
                for((index,item) in this.withIndex()) {
                    if((item as MediaGalleryItem).id==element.id){
                        removeAt(index)
                        return true
                    }
                }
            }
            is String -> {
                for((index,item) in this.withIndex()) {
                    if((item as String).trim().equals(element.trim(),ignoreCase = true)){
                        removeAt(index)
                        return true
                    }
                }
            }
            else -> {
                return super.remove(element)
            }
        }
        return false
    }
}
