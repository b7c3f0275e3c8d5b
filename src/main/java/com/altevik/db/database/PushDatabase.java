/*
 * Room database whose only table is PushData, kept in one named file; pushDao supplies its
 * queries.
 */
package com.altevik.db.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {PushData.class}, version = 1, exportSchema = false)
public abstract class PushDatabase extends RoomDatabase {

    public static final String DB_NAME = "push_database";

    public abstract PushDao pushDao();
}
