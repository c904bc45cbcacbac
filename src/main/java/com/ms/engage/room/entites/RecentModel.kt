package com.ms.engage.room.entites

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [RecentModel]
 *
 * This class we are adding suitable annotations to define table, columns and primary key for the table.
 */
@Entity
data class RecentModel(
    val type: String,
    val json: String
) {
    /**
     * [id]
     *
     * primary key that uniquely identifies [RecentModel]
     */
    @PrimaryKey(autoGenerate = true) var id: Int? = null
}
