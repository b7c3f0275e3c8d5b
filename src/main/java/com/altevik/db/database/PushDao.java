/*
 * Room queries for stored pushes: each insert adds one row, and a paged source returns every row
 * with the newest id first.
 */
package com.altevik.db.database;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface PushDao {

    @Insert
    void insert(PushData pushData);

    /**
     * Newest first.
     */
    @Query("SELECT * FROM PushData ORDER BY id DESC")
    DataSource.Factory<Integer, PushData> getAllPushData();
}
