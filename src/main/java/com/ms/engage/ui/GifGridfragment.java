/*
 * Shows one page of GIF tiles in a horizontal grid of six rows inside the host GifListActivity.
 * getInstance stores the page number under "num". loadPage cuts 24 entries starting at page × 24
 * from the list that matches the activity's gifMode: trending from Cache.gifUrl, search or recent.
 * It then hands them to the adapter. The view is built and first loaded only on the first
 * onCreateView, and onResume retries the load while no page has been shown. A tap goes through
 * GifGridItemClickListener, and openGif turns the chosen GIF into the only item on the activity's
 * capturedList before asking the activity to show it.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.model.GifUrl;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GifGridfragment extends Fragment {

    /**
     * 24 tiles per page, so page n covers indexes n*24 up to, but not including, (n+1)*24.
     */
    private int pageSize = 24;
    private View rootView;
    private EmptyRecyclerView recyclerView;
    GiphyImageLoadingRecyclerAdapter adapter;
    /**
     * Set once a non-empty page has been given to the adapter; while it is false, onResume tries
     * loading again.
     */
    boolean loaded = false;
    private GifListActivity gifActivity;
    int pageNumber;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            pageNumber = getArguments().getInt("num");
        } else pageNumber = 0;


        // rootView is kept across view recreation, so layout setup, the adapter and the first load
        // happen once for each fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.gif_grid_item, container, false);

            recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.gif_list);
            recyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 6,
                    GridLayoutManager.HORIZONTAL, false));
            recyclerView.getItemAnimator().setChangeDuration(0);
            recyclerView
                    .setEmptyView(rootView
                            .findViewById(R.id.messenger_empty_list_label));

            recyclerView.setHasFixedSize(true);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getHostActivity(), new GifGridItemClickListener(this)));

            GifListActivity gifListActivity = getHostActivity();
            // Without a host activity the adapter is not built here; updateAdapter builds it later
            // if needed.
            if (gifListActivity != null) {
                adapter = new GiphyImageLoadingRecyclerAdapter(gifListActivity, recyclerView);
                recyclerView.setAdapter(adapter);
            }

        loadPage(pageNumber);
        }

        return rootView;
    }

    /**
     * setData copies the list, so the subList views made in loadPage are not held by the adapter.
     */
    public void updateAdapter(List<GifUrl> gifUrls) {
        if (adapter == null) {
            GifListActivity gifListActivity = getHostActivity();
            if (gifListActivity != null) {
                adapter = new GiphyImageLoadingRecyclerAdapter(gifListActivity, recyclerView);
                recyclerView.setAdapter(adapter);
            }
        }
        adapter.setData(gifUrls);
        adapter.notifyDataSetChanged();
    }

    /**
     * The host is cast once and cached; it must be a GifListActivity.
     */
    final GifListActivity getHostActivity() {
        if (gifActivity == null) {
            gifActivity = (GifListActivity) getActivity();
        }
        return gifActivity;
    }

    public static GifGridfragment getInstance(int pageNumber) {
        GifGridfragment myFragment = new GifGridfragment();
        Bundle args = new Bundle();
        args.putInt("num", pageNumber);
        myFragment.setArguments(args);
        return myFragment;
    }

     /**
      * Example: page 2 gives pager 48. A list of 60 yields subList(48, 60), which is 12 items. A
      * list of 40 yields an empty page.
      */
     void loadPage(int page) {
        int pager=0;
        pager = page * pageSize;

        List<GifUrl> gifURLs = new ArrayList<>();
        if (getHostActivity().gifMode == getHostActivity().CONSTANT_TRENDING && Cache.gifUrl.size() != 0) {
            if (Cache.gifUrl.size() > pager)
                gifURLs = Cache.gifUrl
                        .subList(pager, (pager + pageSize > Cache.gifUrl.size() ? Cache.gifUrl.size() : pager
                                + pageSize));
            else gifURLs = new ArrayList<GifUrl>();
        } else if (getHostActivity().gifMode == getHostActivity().CONSTANT_SEARCH && getHostActivity().searchGifUrl.size() != 0) {
            if (getHostActivity().searchGifUrl.size() > pager)
                gifURLs = getHostActivity().searchGifUrl
                        .subList(pager, (pager + pageSize > getHostActivity().searchGifUrl.size() ? getHostActivity().searchGifUrl.size() : pager
                                + pageSize));
            else gifURLs = new ArrayList<GifUrl>();
        } else if (getHostActivity().gifMode == getHostActivity().CONSTANT_RECENT && getHostActivity().recentGifUrl.size() != 0) {
            if (getHostActivity().recentGifUrl.size() > pager)
                gifURLs = getHostActivity().recentGifUrl
                        .subList(pager, (pager + pageSize > getHostActivity().recentGifUrl.size() ? getHostActivity().recentGifUrl.size() : pager
                                + pageSize));
            else gifURLs = new ArrayList<GifUrl>();
        }


        // An empty page leaves the adapter and loaded as they are, so a later onResume tries
        // again.
        if (gifURLs.size() != 0) {
            loaded = true;
            updateAdapter(gifURLs);
        }
    }

    /**
     * The GIF is given mimeType "gif" and its original URL as sdcardPath, and its model is stored
     * as JSON in uri. capturedList is cleared first, so it holds only this item.
     */
    static void openGif(GifGridfragment g, GifUrl gifUrl) {
        CustomGalleryItem item = new CustomGalleryItem();
        item.sdcardPath = gifUrl.originalUrl;
        item.mimeType = "gif";
        item.id = "";
        item.fileName = "";
        item.fileSize = "";
        item.updatedAt = System.currentTimeMillis();
        item.isSeleted = false;
        item.gifSmallUrl = gifUrl.smallUrl;
        item.type = FileUtility.getExtentionOfFile(item.fileName);
        item.uri = Utility.gson.toJson(gifUrl.model);
        g.getHostActivity().capturedList.clear();
        g.getHostActivity().capturedList.add(item);
        g.getHostActivity().showGif();
    }

    @Override
    public void onResume() {
        super.onResume();
        getParentFragment();

         // getView is null before the view exists, so the retry only runs once onCreateView has
         // built it.
         if (getView() != null && !loaded) {
            loadPage(pageNumber);
         }

    }


}
