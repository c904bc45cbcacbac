/*
 * Room entity and expandable-list parent row for one learning section, keyed by keyName.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem

@Entity
data class LearnSectionModel(@PrimaryKey  var keyName: String,
                        var name: String,
                        var count: Int): ParentListItem {
   /**
    * Room stores this list through LearnTypeConverter rather than as a column of its own.
    */
   @TypeConverters(LearnTypeConverter::class)
    var courses : ArrayList<LearnModel> = ArrayList()

    // Shows at most the first three courses of the section
    override fun getChildItemList(): List<*> {
        return if (courses.size<3) {
            courses
        } else {
            // This is a live view over courses, not a copy.
            courses.subList(0,3)
        }
    }

    /**
     * Every section starts expanded.
     */
    override fun isInitiallyExpanded(): Boolean {
        return true
    }
}
