package com.ms.engage.room

import androidx.room.RoomDatabase

/**
 * The callback MARecentDatabase.getRoomDb registers; the database needs nothing done on create or
 * open beyond what Room does.
 */
class RoomCallback : RoomDatabase.Callback()
