/*
 * Keeps one process-wide push database and a single background thread for writes. initRepository
 * has to run before insertData or getPushList, because both use the database it opens. Inserts
 * queue on the executor and run one at a time in call order, and each getPushList call builds a
 * new LiveData paging over the stored rows.
 */
package com.altevik.module.dbmanager;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.room.Room;

import com.altevik.core.util.FBLog;
import com.altevik.db.database.PushData;
import com.altevik.db.database.PushDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the push database: stores each push off the main thread and gives the list screen the
 * stored pushes, newest first, page by page.
 */
public class DatabaseManager {

    public static final int PAGE_SIZE = 20;

    public static DatabaseManager mInstance;
    public PushDatabase mDatabase;
    /**
     * With a single thread, inserts keep their call order and stay off the main thread, where Room
     * refuses queries by default.
     */
    public ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized DatabaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseManager();
        }
        return mInstance;
    }

    /**
     * Opens the push database the first time only.
     */
    public synchronized void initRepository(Context context) {
        if (mDatabase == null) {
            // The application context keeps the database from holding a screen alive.
            mDatabase = Room.databaseBuilder(context.getApplicationContext(), PushDatabase.class, PushDatabase.DB_NAME).build();
        }
    }

    public void insertData(String title, String content, String link, int iconType) {
        final PushData pushData = new PushData(title, content, link, iconType);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDatabase.pushDao().insert(pushData);
                FBLog.d("insertData : " + pushData.getTitle());
            }
        });
    }

    public LiveData<PagedList<PushData>> getPushList() {
        // Rows load in pages of PAGE_SIZE as the list scrolls, in the DAO's order, newest id
        // first.
        return new LivePagedListBuilder<>(mDatabase.pushDao().getAllPushData(), PAGE_SIZE).build();
    }
}
