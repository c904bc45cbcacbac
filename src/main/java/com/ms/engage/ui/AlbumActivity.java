/*
 * Shows the device's gallery albums from Cache.albumsSorted and returns the bucket id of the one
 * the user picks. init shows a progress view and sends message what=2, arg1=-132 to mHandler.
 * handleUI answers that message by sorting each album's photos in reverse order under Cache.lock,
 * then swapping the progress view for a list backed by AlbumAdapter. A row click stores the id in
 * Cache.albumsLastSelected and finishes with RESULT_OK and a "bucketID" extra.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class AlbumActivity extends EngageBaseActivity {
	
	private MAToolBar toolBar;
	int bucketId;
	EmptyRecyclerView albumList;
	RelativeLayout progressBar;
    /**
     * Set before super.onCreate so that init and handleUI can pass this activity through it.
     */
    protected WeakReference<AlbumActivity> _instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        _instance = new WeakReference<>(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album);
		init();
	}
	@Override
	public void handleUI(Message msg) {
		// Acts only on the message posted by init.
		if ((msg.what == 2) && (msg.arg1 == -132)) {
			if(Cache.albumsSorted != null && !Cache.albumsSorted.isEmpty()) {

                synchronized (Cache.lock) {
                    for(CustomGalleryActivity.AlbumEntry albumEntry : Cache.albumsSorted) {
						if(albumEntry != null) {
							try {
								// Lists with fewer than two photos are left as they are; the rest
								// are sorted with Collections.reverseOrder, which relies on the
								// photos' natural ordering.
								if(albumEntry.photos != null && !albumEntry.photos.isEmpty() && albumEntry.photos.size() >= 2)
									Collections.sort(albumEntry.photos, Collections.reverseOrder());
							} catch (Exception e) {
								
							}
						}
                    }
                }
            }
			progressBar.setVisibility(View.GONE);
			albumList.setVisibility(View.VISIBLE);
			// The activity serves as both the context and the row click listener, so row clicks
			// arrive in onClick below.
			AlbumAdapter adapter = new AlbumAdapter(_instance.get(), _instance.get(), bucketId);
			albumList.setAdapter(adapter);
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The back arrow finishes without setting a result, using the same slide-out animation
			// as a pick.
			isActivityPerformed = true;
			finish();
			overridePendingTransition(0, R.anim.activity_slide_out_to_top_fast);
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	@SuppressWarnings("WeakerAccess")
	public void init(){
		
		Toolbar toolbar = findViewById(R.id.headerBar);
		toolBar = new MAToolBar(_instance.get(), toolbar);
		toolBar.removeAllActionViews();
		toolBar.setActivityName(getString(R.string.album),_instance.get(), true);
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
		toolBar.setTitleToCentre();
		
		albumList = findViewById(R.id.albumList);
		
		albumList.setEmptyView(findViewById(R.id.empty_list_txt));
		albumList.setLayoutManager(new LinearLayoutManager(_instance.get()));
		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		albumList.setVisibility(View.GONE);
		Message msg = mHandler.obtainMessage(2, -132, -132);
		mHandler.sendMessage(msg);
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// The bucket id marks the current album in the adapter; it stays -1 when the extra is
			// missing and 0 when there are no extras.
			bucketId = bundle.getInt("bucketID", -1);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.albumParent) {
			// The tag is the bucketId that AlbumAdapter sets on each row when it is bound.
			int bucketId = (Integer) v.getTag();
			Cache.albumsLastSelected = bucketId;
			Intent returnIntent = new Intent();
			isActivityPerformed = true;
			returnIntent.putExtra("bucketID", bucketId);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			overridePendingTransition(0, R.anim.activity_slide_out_to_top_fast);
		} else {
			super.onClick(v);
		}
	}

}
