/*
 * Shows the stored pushes in a paged list and closes with the tapped push's link as its result.
 * The adapter reports taps through its callback. DatabaseManager opens the database and hands over
 * a LiveData of pages, which this screen observes for its lifetime and passes to the adapter as
 * each new list arrives.
 */
package com.altevik.db.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altevik.R;
import com.altevik.core.util.FBLog;
import com.altevik.db.adapter.PushListAdapter;
import com.altevik.db.database.PushData;
import com.altevik.module.dbmanager.DatabaseManager;
import com.altevik.module.global.PreferenceManager;

/**
 * The push list. Tapping a push with a link returns that link to the caller as "LINK".
 */
public class RoomDatabaseActivity extends AppCompatActivity {

    public RecyclerView mRecyclerView;
    public PushListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_list);

        mRecyclerView = findViewById(R.id.pushList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A tap sets RESULT_OK with the link under "LINK" and finishes, so the starting screen's
        // onActivityResult receives it; leaving by back sets no result here.
        mAdapter = new PushListAdapter(this, new PushListAdapter.ItemCallbackListener() {
            @Override
            public void onItemClick(String link) {
                FBLog.d("onItemClick : " + link);
                Intent intent = new Intent();
                intent.putExtra("LINK", link);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Has to run before getPushList, which queries the database that initRepository opens;
        // later calls keep the database that is already open.
        databaseManager.initRepository(getApplicationContext());
        // Observing with this screen as owner ends delivery when it is destroyed; Room invalidates
        // the source when the table changes, so a push stored while the list is open arrives as a
        // new paged list.
        databaseManager.getPushList().observe(this, new Observer<PagedList<PushData>>() {
            @Override
            public void onChanged(PagedList<PushData> pushData) {
                mAdapter.submitList(pushData);
            }
        });

        // The list has been seen: the page shows the pushes as read from now on.
        PreferenceManager.getInstance().putBoolean("push_read", true);
    }
}
