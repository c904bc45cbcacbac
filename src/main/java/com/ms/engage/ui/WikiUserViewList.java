/*
 * Pages through a list of viewers fetched with RequestUtility.sendWikiViewers. onCreate picks the
 * resource kind and id from the extras and asks for offset 0. cacheModified turns each request-388
 * answer into a handler message. handleUI appends that page to viewers, creates or updates the
 * adapter, and clears the loading flag that onLoadMore checks before asking for the next offset.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.R;
import com.ms.engage.model.WikiViewer;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Who viewed a wiki, post, news item or course, how often and from where (WikiViewerAdapter), 20
 * at a time (sendWikiViewers, request 388). The item comes as "wikiID" ("fromPost" for a post),
 * "newsID" or "courseID"; "totalCount" goes in the title.
 */
public class WikiUserViewList extends EngageBaseActivity implements OnLoadMoreListener {

    private final ArrayList<WikiViewer> viewers = new ArrayList<>();
    private WikiViewerAdapter adapter;
    private EmptyRecyclerView listView;
    private String resource;
    private String resourceId;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki_user_view_list);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The extras are checked in this order, so wikiID wins when more than one is set. With
        // none of them, the course kind is used with an empty id.
        if (extras.getString("wikiID") != null) {
            resourceId = extras.getString("wikiID");
            resource = extras.getBoolean("fromPost") ? "post" : "wiki";
        } else if (extras.getString("newsID") != null) {
            resourceId = extras.getString("newsID");
            resource = "news";
        } else {
            resourceId = extras.getString("courseID", "");
            resource = "course";
        }
        MAToolBar headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        String total = extras.getString("totalCount");
        String title = getString(R.string.str_viewed);
        // A non-empty total is added in brackets after the title, as in "title (12)"; a missing or
        // empty total leaves the title alone.
        headerBar.setActivityName(total != null && !total.isEmpty() ? title + " (" + total + ")" : title, this, true);

        listView = findViewById(R.id.viewers_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setEmptyView(findViewById(R.id.empty_list_label));
        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        requestPage(0);
    }

    private void requestPage(int offset) {
        // Set until handleUI takes the answer, so repeated load-more calls in the meantime send
        // nothing.
        loading = true;
        RequestUtility.sendWikiViewers(this, resource, resourceId, this, offset);
    }

    @Override
    public void onLoadMore() {
        if (!loading)
            requestPage(viewers.size());
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (transaction.requestType == 388) {
            Object list = null;
            // The list is read only from a successful answer whose data is a HashMap. Otherwise
            // the message carries null, or the error text when isError is set.
            if (!response.isError && response.response.get("data") instanceof HashMap)
                list = ((HashMap<?, ?>) response.response.get("data")).get("VIEWERS_LIST");
            mHandler.sendMessage(mHandler.obtainMessage(1, 388, response.isError ? 4 : 3,
                    response.isError ? response.errorString : list));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what != 1 || msg.arg1 != 388) {
            super.handleUI(msg);
            return;
        }
        loading = false;
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        ArrayList<WikiViewer> page = new ArrayList<>();
        // Items that are not WikiViewer are skipped, and an error or a missing list adds nothing.
        if (msg.arg2 == 3 && msg.obj instanceof ArrayList)
            for (Object o : (ArrayList<?>) msg.obj)
                if (o instanceof WikiViewer)
                    page.add((WikiViewer) o);
        viewers.addAll(page);
        if (adapter == null) {
            adapter = new WikiViewerAdapter(viewers, this, this, listView);
            listView.setAdapter(adapter);
        } else {
            // The footer stays only while a successful page comes back full: a page of 20 keeps
            // it, and a page of 7 drops it.
            adapter.setFooter(msg.arg2 == 3 && page.size() >= 20);
            adapter.setData(viewers);
        }
        // On error, the empty label shows the server's text in place of its own.
        if (msg.arg2 == 4 && msg.obj instanceof String)
            ((TextView) findViewById(R.id.empty_list_label)).setText((String) msg.obj);
    }
}
