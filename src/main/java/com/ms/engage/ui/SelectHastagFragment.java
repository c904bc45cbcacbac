/*
 * Shows a checkable list of hashtags for the DocMetadataView screen, with paging, pull-to-refresh
 * and a search box. onCreateView binds the views and seeds the selection from
 * Cache.tempFileMetaData. onResume either shows Cache.hashtagList or requests it through
 * RequestUtility. Responses for request type 85 come into cacheModified, which first passes them
 * to the host activity and then posts a message. handleUI turns that message into a redraw. A
 * footer row asks for the next page when it is attached. Typed text goes through a debouncer into
 * the adapter's filter, which matches the cached list locally and asks the server when few rows
 * match.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectHastagFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IUIHandlerListener, ICacheModifiedListener, OnLoadMoreListener {
    TextInputEditText searchInput;
    public static final String TAG = "SelectHastagFragment";
    private EmptyRecyclerView hashtagRecyclerView;
    public HashtagAdapter hashtagAdapter;
    private MangoUIHandler handler;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by onRefresh and cleared by showHashtags. The filter passes it to its server search
     * request.
     */
    private boolean isRefreshing;
    private ProgressBar progressBar;
    /**
     * Stops the footer from sending a second page request while one is pending. It is cleared only
     * when a success message is handled.
     */
    private boolean isLoading = false;
    private boolean showFooter = false;
    /**
     * Cached list size at the time of the last page request, or -1 after a refresh. Example: 100
     * cached, so onLoadMore sets it to 100. If the page adds 100 the size is 200, which differs
     * from 100 and is a multiple of 100, so the footer stays. If the page adds nothing the size
     * stays 100, which equals this value, so the footer is hidden.
     */
    private int pagedFrom = -1;

    /**
     * Selected hashtags, seeded from the file metadata in onCreateView and toggled by row taps.
     */
    public ArrayList<HashtagModel> selectedHashtagsRecieved = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        Utility.hideKeyboard(getActivity());
        if (Cache.hashtagList == null || Cache.hashtagList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            requestHashtags(false);
        } else {
            showHashtags(false);
        }

        if(searchInput==null) {
            setSearchHint();
        }

        searchInput.setText("");
        if (searchInput != null) {
            searchInput.setCursorVisible(false);
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(false);
        }

        // The box starts unfocusable so that resuming does not pop up the keyboard. The first
        // touch makes it focusable again, and returning false lets the normal touch handling
        // continue.
        searchInput.setOnTouchListener((v, event) -> {
            if (searchInput != null) {
                searchInput.setCursorVisible(true);
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
            }
            return false;
        });

        // After a pause in typing, the current text is run through the adapter's filter.
        EditTextDebounce searchTextDebounce = new EditTextDebounce(searchInput,
                s -> {
                    if (hashtagAdapter != null) {
                        hashtagAdapter.getFilter().filter(s);
                    }
                });
        searchTextDebounce.init();
    }

    private void requestHashtags(boolean addToBeginning) {
        // A refresh asks for offset 0. A page request asks from the current list size, so 200
        // cached items give offset 200. The empty search text means an unfiltered list, and
        // cacheModified relies on that value.
        RequestUtility.sendHashtagRequest(this, addToBeginning, addToBeginning ? 0 : Cache.hashtagList.size(), "");
    }

    private void setSearchHint() {
        // The icon is sized from the text size, so a 40 px text size gives a 50 px icon.
        final int imageSize = (int) (searchInput.getTextSize() * 1.25);
        searchInput.setHint(getString(R.string.type_a_hashtag));
        // The three leading spaces give the icon a slot. The first space is covered by the image
        // span and the other two leave a gap before the hint text.
        SpannableString ss = new SpannableString("   " + searchInput.getHint());
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.search_icon);
        d.setBounds(0, 0, imageSize, imageSize);
        ImageSpan span = new ImageSpan(d);
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchInput.setHint(ss);
    }

    private void showHashtags(boolean isSearch) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The footer row is shown under the full list while it ends on a full page of 100 that
        // the last page request added to, so attaching it asks for the next page.
        showFooter = !Cache.hashtagList.isEmpty() && Cache.hashtagList.size() % 100 == 0 && Cache.hashtagList.size() != pagedFrom;
        if (hashtagAdapter != null) {
            if (Cache.hashtagList.isEmpty()) {
                showFooter = false;
            }
            // A search response shows the server's search list. Because setData replaces the
            // adapter's items, getItemCount then shows no footer.
            hashtagAdapter.setData(isSearch ? Cache.searchHashtagList : Cache.hashtagList);
        } else {
            // The adapter is always created on the full cached list, so the footer check by
            // identity holds at first.
            hashtagAdapter = new HashtagAdapter(Cache.hashtagList, this);
            hashtagRecyclerView.setAdapter(hashtagAdapter);
            hashtagRecyclerView.setLayoutManager(layoutManager);
        }
        hashtagRecyclerView.setEmptyView(emptyView);
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        searchInput.requestFocus();
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Responses are handled only while the fragment is hosted by DocMetadataView; otherwise
        // null is returned and nothing is posted. The host's cacheModified runs first and may mark
        // the response as handled.
        if (getActivity() != null && getActivity() instanceof DocMetadataView) {

        } else {
            return null;
        }
        MResponse response = ((DocMetadataView) getActivity()).cacheModified(transaction);

        int requestType = transaction.requestType;
        if (response.isHandled) {
            return response;
        }
        if (response.isError) {
            String errorString = response.errorString;
            switch (requestType) {
                // hashtag response: 4 = error, 3 = success
                case 85: {
                    if (errorString != null && errorString.trim().length() > 0) {
                        // Blank error text is not sent. Non-blank text goes out in its own message
                        // before the error status.
                        Message message = handler.obtainMessage(-1, 0, 0, errorString);
                        handler.sendMessage(message);
                    }
                    Message message = handler.obtainMessage(2, requestType, 4);
                    handler.sendMessage(message);
                    break;
                }
            }
            return response;
        }

        switch (requestType) {
            case 85: {

                // The first request parameter is the search text, which is empty for page and
                // refresh requests. A page response therefore redraws only while the box is empty.
                // If the user has typed "tea", an unfiltered page that arrives is not shown.
                String query = transaction.requestParam[0];

                // only handle the response for the text currently typed
                if (query.equals(searchInput.getText().toString().trim())) {
                    // The message's obj records whether the URL was a search, and showHashtags
                    // uses it to choose which list to show.
                    Message message = handler.obtainMessage(2, requestType, 3, transaction.url.contains("search_by"));
                    handler.sendMessage(message);
                }
                break;
            }
        }
        return response;
    }

    @Override
    public void handleUI(Message message) {
        switch (message.what) {
            case 2: {
                switch (message.arg1) {
                    case 85: {
                        switch (message.arg2) {
                            case 4:
                                // On error only the refresh indicator stops. isLoading stays set,
                                // and the spinner is left as it is.
                                swipeRefreshLayout.setRefreshing(false);
                                break;
                            case 3:
                                // Success redraws the list and allows the footer to ask for
                                // another page.
                                showHashtags((Boolean) message.obj);
                                isLoading = false;
                                break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_hastag, null, false);

        hashtagRecyclerView = root.findViewById(R.id.select_hash_tag);
        emptyView = root.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = root.findViewById(R.id.progressBar);

        searchInput = root.findViewById(R.id.to_edit_text);
        searchInput.requestFocus();
        setSearchHint();

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getContext());
        UiUtility.setRecyclerDecoration(hashtagRecyclerView, R.id.empty_view, getActivity(), swipeRefreshLayout);

        // Hashtags already attached to the file metadata start out checked.
        if (Cache.tempFileMetaData != null && !(Cache.tempFileMetaData.hashtagList == null || Cache.tempFileMetaData.hashtagList.isEmpty())) {
            selectedHashtagsRecieved.addAll(Cache.tempFileMetaData.hashtagList);
        }

        handler = new MangoUIHandler(getActivity(), this);

        // Clears search results left over from an earlier use of this fragment.
        Cache.searchHashtagList.clear();
        return root;
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            isLoading = true;
            // The size is recorded before the request so that showHashtags can tell whether the
            // page added anything.
            pagedFrom = Cache.hashtagList.size();
            requestHashtags(false);
        }
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // Resets paging so that the footer rule is worked out fresh from offset 0.
        pagedFrom = -1;
        requestHashtags(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public class HashtagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        List<HashtagModel> items;
        final SelectHastagFragment fragment = SelectHastagFragment.this;

        protected HashtagFilter userFilter;
        OnLoadMoreListener loadMoreListener;

        public HashtagAdapter(List<HashtagModel> items, OnLoadMoreListener listener) {
            this.items = items;
            loadMoreListener = listener;
            if (Cache.hashtagList.isEmpty()) {
                showFooter = false;
            }
        }

        @Override
        public int getItemCount() {
            // The footer row is added only when the adapter is showing the cached list itself,
            // compared by identity. Example: 100 cached items with showFooter set give 101 rows,
            // and row 100 is the footer. A filtered list never gets one.
            return showFooter && items == Cache.hashtagList ? items.size() + 1 : items.size();
        }

        // 1 = footer, 2 = hashtag item
        @Override
        public int getItemViewType(int position) {
            // The only position equal to the list size is the extra footer row.
            if (position == items.size()) {
                return 1;
            }
            return 2;
        }

        public Filter getFilter() {
            // The filter is created once, so lastQuery persists across searches.
            if (userFilter == null) {
                userFilter = new HashtagFilter();
            }
            return userFilter;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() == 2) {
                ViewHolder holder = (ViewHolder) viewHolder;
                final HashtagModel item = items.get(position);


                holder.nameView.setText(item.name);
                holder.nameView.setTag(item);
                holder.nameView.setOnClickListener(view -> {
                    HashtagModel skills = (HashtagModel) view.getTag();

                    // Toggles by equality, as on the core value screen. The checked mark and the
                    // selection list change together.
                    boolean isChecked = selectedHashtagsRecieved.contains(skills);
                    ((CheckedTextView) view).setChecked(!isChecked);

                    if (!isChecked) {
                        selectedHashtagsRecieved.add(skills);
                    } else {
                        if (selectedHashtagsRecieved.contains(skills))
                            selectedHashtagsRecieved.remove(skills);
                    }
                });

                boolean exists = selectedHashtagsRecieved.contains(item);
                holder.nameView.setChecked(exists);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_skills_item, parent, false);
                return new ViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            return new FooterHolder(view);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // When the footer scrolls into view its attachment triggers the next page request.
            if (holder.getItemViewType() == 1) {
                loadMoreListener.onLoadMore();
            }
        }

        public void setData(ArrayList<HashtagModel> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        private class HashtagFilter extends Filter {

            /**
             * Last trimmed text that was filtered. It stops a repeat server search for the same
             * text.
             */
            String lastQuery = "";

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The pattern is trimmed and lower-cased. An empty or null constraint returns the
                // full cached list.
                String filterPattern = constraint == null ? "" : constraint.toString().trim().toLowerCase();

                FilterResults results = new FilterResults();
                int count = 0;
                if (!TextUtils.isEmpty(filterPattern)) {
                    List<HashtagModel> filteredList = new Vector<>();
                    label:
                    for (int i = 0; i < Cache.hashtagList.size(); i++) {
                        HashtagModel user = Cache.hashtagList.get(i);
                        if (user != null) {
                            String[] words = user.name.toLowerCase().split(" ");
                            for (String word : words) {
                                if (word.startsWith(filterPattern) || word.equalsIgnoreCase(filterPattern)) {
                                    filteredList.add(user);
                                    continue label;
                                }
                            }
                        }
                    }
                    count = filteredList.size();
                    results.values = filteredList;
                } else {
                    count = Cache.hashtagList.size();
                    // This returns the cache list itself rather than a copy, so clearing the
                    // search restores the identity check that shows the footer.
                    results.values = Cache.hashtagList;
                }
                results.count = count;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    items = (List<HashtagModel>) results.values; // has the filtered values
                }

                // The server is asked only when 10 or fewer local rows match, the text is
                // non-empty and it differs from the last query. Typing "te" after "t" with 4 local
                // matches sends a search for "te". The response is shown through cacheModified
                // only if the text is still current then.
                if (results.count <= 10 && lastQuery != null && constraint.length() > 0 && !lastQuery.trim().equalsIgnoreCase(constraint.toString().trim())) {
                    RequestUtility.sendHashtagRequest(SelectHastagFragment.this, isRefreshing, 0, constraint.toString().trim());
                }
                // Stored trimmed so that the comparison above ignores surrounding spaces.
                lastQuery = constraint.toString().trim();
                notifyDataSetChanged();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatCheckedTextView nameView;

            public ViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
            }
        }

        public class FooterHolder extends RecyclerView.ViewHolder {


            /**
             * The footer is only themed here. Loading is triggered from onViewAttachedToWindow.
             */
            public FooterHolder(View view) {
                super(view);
                TextView textView = view.findViewById(R.id.old_feeds_id);
                MAThemeUtil.INSTANCE.setThemColorTextSelector(textView);
                ProgressBar progressBar = view.findViewById(R.id.old_feeds_footer_progressbar);
                MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
            }
        }
    }

    /**
     * Does the same as the touch listener set in onResume: it makes the search box focusable and
     * lets the touch continue.
     */
    public static boolean onSearchTouch(SelectHastagFragment fragment, View v, MotionEvent event) {
        if (fragment.searchInput != null) {
            fragment.searchInput.setCursorVisible(true);
            fragment.searchInput.setFocusable(true);
            fragment.searchInput.setFocusableInTouchMode(true);
        }
        return false;
    }
}
