/*
 * Screen that lists the attachments of one post or company page in a recycler view. onCreate reads
 * ids from the intent extras, preferring pageID over postID and finishing when neither is present,
 * then resolves the model from the in-memory Cache: company info when postType is 4, otherwise a
 * Post found through up to three lookups. For a post it also fills a header with name, modified
 * time, child count and a type-based icon. bindAttachments hands the attachment list to a
 * PostAttachmentAdapter, creating it once and updating its data after that.
 */
package com.ms.engage.ui;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachmentViewList extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Static weak reference lets other code reach the live screen without keeping it from being
     * garbage collected.
     */
    public static WeakReference<AttachmentViewList> _instance;
    private MAToolBar toolBar;
    String postId;
    EmptyRecyclerView recyclerView;
    private PostAttachmentAdapter attachmentAdapter;
    String pageId;
    String projectId;
    /**
     * Shown in the toolbar title; stays empty when the extra is missing.
     */
    String totalCount = "";
    int postType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_attachment_view_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), toolbar);

        Bundle b = getIntent().getExtras();

        if (b != null) {
        	if (b.getString("totalCount")!=null) {
				totalCount=b.getString("totalCount");
			}

            // A page id wins even when a post id is also present; postType defaults to -1 when
            // absent.
            if (b.getString("pageID") != null) {
				postType=b.getInt("postType", -1);
                pageId = b.getString("pageID", "-1");

            }else if (b.getString("postID") != null) {
                postId = b.getString("postID");
                b.getBoolean("fromPost", false);
                postType=b.getInt("postType", -1);
                // Defaults to "-1" and is passed to the last Cache lookup.
                projectId = b.getString("projectID", "-1");
            }else{
				isActivityPerformed = true;
            	finish();
            }
        }else{
			isActivityPerformed = true;
        	finish();
        }

        // Runs even after finish() above, because finish does not end onCreate.
        toolBar.setActivityName(String.format(getString(R.string.attachments_count),"" +totalCount), _instance.get(), true);

        recyclerView = (EmptyRecyclerView) findViewById(R.id.viewer_list);
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list, _instance.get(), null);

        ((TextView) findViewById(R.id.empty_list)).setText(String.format(getString(R.string.str_format_no_available),
                getString(R.string.attachments_text)));

        // Proceeds only when an id was read; on the finish paths both ids are null.
        if ((postId!=null && !postId.isEmpty()) || (pageId!=null && !pageId.isEmpty())){
			PostPageBaseModel model;
        	// postType 4 means a page looked up by pageId; every other type is treated as a post.
        	if (postType==4) {
        		model= (CompanyInfoModel) Cache.masterCompanyInfo.get(pageId);
			}else {
				// Tries masterPostList, then getPostFromId, then getPost with type and project; if
				// all three give null the screen keeps no header and no list.
				model= (Post) Cache.masterPostList.get(postId);
				if (model==null) {
					model = (Post) Cache.getPostFromId(postId);
				}

				if (model==null) {
					model = (Post) Cache.getPost(postId, postType, projectId);
				}
				if (model==null) {
					return;
				}

	            ((TextView) findViewById(R.id.file_name_view)).setText(model.name);

				// updatedAt must hold a numeric string; a non-numeric value throws here.
				String createdBy=getString(R.string.str_modified)+" "+ TimeUtility.formatActiveAtTime(Long.parseLong(model.updatedAt), false);
				
				if (model.children_count!=0) {
					findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
					String childrenCount;
					// A count of 1 uses the singular label and any other non-zero count the
					// plural, so 3 gives "3" followed by the subwikis string.
					if (model.children_count==1) {
						childrenCount=(model.children_count+" "+getString(R.string.subwiki));
					}else {
						childrenCount=(model.children_count+" "+getString(R.string.subwikis));
					}
					findViewById(R.id.sub_wiki_count).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.sub_wiki_count)).setText(childrenCount);
				}

	            //set subtitle
				((TextView) findViewById(R.id.file_parent_name_view)).setText(createdBy);
				SimpleDraweeView iconImageView = (SimpleDraweeView) findViewById(R.id.profile_img);
	            // Icon by postType: 3 gets the wiki icon, 0 or 2 the company news icon tinted
	            // gray, any other type the subpage icon.
	            if(postType == 3)
	            	iconImageView.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon);
	            else if(postType == 0 || postType == 2){
	            	iconImageView.getHierarchy().setPlaceholderImage(R.drawable.company_news);
					iconImageView.setColorFilter(getResources().getColor(R.color.gray_holo_dark), PorterDuff.Mode.SRC_IN);
				}else
	            	iconImageView.getHierarchy().setPlaceholderImage(R.drawable.subpage_new);
				// An empty URI leaves the placeholder as the image shown.
				iconImageView.setImageURI(Uri.EMPTY);
				findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
			}
			// Company pages skip the header and arrive here directly.
			if (model!=null) {
				bindAttachments(model.attachments,model.assocFeedID,model.id);
			}
		}
    }

    /**
     * A null list binds nothing. The adapter is keyed by assocFeedID when it is non-empty, else by
     * the post id; later calls only swap the data and keep the first key.
     */
    private void bindAttachments(ArrayList<Attachment> attachments,String assocFeedID, String postid) {
       if (attachments!=null) {
			if(attachmentAdapter == null) {
				attachmentAdapter = new PostAttachmentAdapter(_instance.get(), attachments, mHandler,
						assocFeedID == null || assocFeedID.isEmpty() ? postid : assocFeedID);
				recyclerView.setAdapter(attachmentAdapter);
			} else {
				attachmentAdapter.setData(attachments);
			}
    	}
    }    

    
    /**
     * Every menu item is reported as handled; only home closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
			isActivityPerformed = true;
            finish();
        }
        return true;
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore() {
    }

}
