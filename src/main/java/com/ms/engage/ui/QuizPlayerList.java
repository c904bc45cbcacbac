/*
 * Lists who took a quiz or survey, or its audience, for one feed. onCreate reads the feed id,
 * category and audience flags from the intent extras, sets the title and requests page 1 through
 * RequestUtility, passing this activity as both context and response handler. Responses reach
 * cacheModified, which copies Cache.quizPlayerList into players and posts a message to mHandler;
 * handleUI then creates or refreshes the adapter. Pull to refresh asks for page 1 again, and the
 * adapter's footer calls onLoadMore for further pages.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuizPlayerList extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener{

    private MAToolBar toolBar;
    /**
     * Weak reference to the most recently created instance, reset in each onCreate; the code
     * passes _instance.get() wherever the activity itself is needed.
     */
    public static WeakReference<QuizPlayerList> _instance;
    SwipeRefreshLayout swipeRefreshLayout;
    EmptyRecyclerView playerList;
    ArrayList<EngageUser> players = new ArrayList<>();
    private String feedId;
    private String category;
    QuizPlayerAdapter adapter;
    boolean quizSurveyAudience;
    /**
     * Shown as text in the audience title, and stays "0" when the extra is missing.
     */
    String quizSurveyAudienceCount = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        setContentView(R.layout.activity_quiz_player);
        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(),headerBar);

        Bundle data = getIntent().getExtras();

        if(data!=null) {
            if (data.containsKey("feedID")) {
                feedId = data.getString("feedID");
            }

            if (data.containsKey("category")) {
                category = data.getString("category");
            }

            if (data.containsKey("quizSurveyAudience")) {
                quizSurveyAudience = data.getBoolean("quizSurveyAudience");
            }

            if (data.containsKey("quizSurveyAudienceCount")) {
                quizSurveyAudienceCount = data.getString("quizSurveyAudienceCount");
            }
        }

        // Without a feed id nothing can be requested, so the screen closes at once, and the return
        // keeps the rest of setup from running.
        if(feedId==null || feedId.isEmpty()) {
            isActivityPerformed = true;
            finish();
            return;
        }
        // A missing category also closes the screen. The else branch then skips all setup, so no
        // request is made.
        if(category ==null) {
            isActivityPerformed = true;
            finish();
        }else {
            String title;
            // Audience mode shows the audience label followed by the count in brackets, such as
            // "(12)". Otherwise the quiz singular name is used for category "QZ" and the survey
            // singular name for any other category, both lower-cased.
            if(quizSurveyAudience){
                title = getString(R.string.str_audience)+" ("+quizSurveyAudienceCount+")";
            }else
                title = String.format(getString(R.string.who_took_the_quiz), category.equals("QZ") ? ConfigurationCache.QuizSingularName.toLowerCase() : ConfigurationCache.SurveySingularName.toLowerCase());
            toolBar.setActivityName(title, _instance.get(),true);
            RequestUtility.getQuizPlayer(_instance.get(),feedId,1, _instance.get(),category,quizSurveyAudience);
            // The progress bar stays visible until a handled response hides it in handleUI.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(_instance.get());
            this.playerList =  (EmptyRecyclerView)findViewById(R.id.playerList);

            UiUtility. setRecyclerDecoration(this.playerList, R.id.empty_view, _instance.get(), swipeRefreshLayout);
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, _instance.get());

        }

    }

    @Override
    public void handleUI(Message msg){
        switch (msg.what){
            case 1:{
                switch (msg.arg1){
                    case 394: {
                        // Messages posted by cacheModified carry arg2 3, so they take this branch.
                        // The arg2 4 branch only hides the progress bar, shows the history list
                        // view and hides the footer, and needs the adapter to exist already.
                        if(msg.arg2!= 4) {
                            swipeRefreshLayout.setRefreshing(false);
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                            playerList.setVisibility(View.VISIBLE);

                            // The adapter is made once, on the first response; later responses
                            // reuse it with new data.
                            if(adapter==null) {
                                adapter = new QuizPlayerAdapter( _instance.get(), players,  _instance.get(), playerList);
                                playerList.setAdapter(adapter);
                            }
                            else{
                                adapter.setData(players);
                                adapter.notifyDataSetChanged();
                            }


                            // msg.obj is the transaction's extraInfo: when it is null or true the
                            // footer is left as is, and only an explicit false hides it.
                            if(msg.obj == null || (boolean)msg.obj)
                                return;
                            if (adapter != null)
                                adapter.setFooter(false);

                        }else {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                            adapter.setFooter(false);
                        }
                        break;
                    }
                }
                break;
            }
            default:{
                super.handleUI(msg);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                isActivityPerformed = true;
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, so each menu event counts as handled even when it is not
        // home.
        return true;
    }

    @Override
    public void onRefresh() {

        // The footer is shown again before the page 1 request, so the footer's paging check runs
        // again after a reload.
        Cache.tempAccessModelHistory.clear();
        if (adapter!=null)
            adapter.setFooter(true);
        RequestUtility.getQuizPlayer(_instance.get(),feedId,1, _instance.get(),category,quizSurveyAudience);

    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {

        // The in-progress flag is cleared before the base class handles the response, whatever the
        // request type.
        Cache.requestInProgress = false;
        MResponse mResponse=super.cacheModified(transaction);
        int requestType=transaction.requestType;
        switch(requestType) {
            case 394: {
                // Only responses the base class left unhandled are acted on here: an error closes
                // the screen, and success replaces players with the cached list.
                if (!mResponse.isHandled) {
                    if(mResponse.isError)
                    {
                        if(requestType == 394)
                        {
                            this.isActivityPerformed = true;
                            this.finish();
                        }
                    }
                    else
                    {

                        if(requestType == 394)
                        {
                            players.clear();
                            players.addAll(Cache.quizPlayerList);
                            // The message has what 1, arg1 equal to the request type 394 and arg2
                            // 3, which matches the handleUI branch that shows the list.
                            Message msg = this.mHandler.obtainMessage(1, requestType,3,transaction.extraInfo);
                            this.mHandler.sendMessage(msg);
                        }
                    }
                }
                break;
            }
        }
        return mResponse;
    }

    @Override
    public void onLoadMore() {
        // The page is worked out from the players loaded, at 20 per page. With none loaded it is
        // 1, with 20 it is 1 + 1 = 2, and with 40 it is 1 + 2 = 3. The remainder step adds a page
        // only when the count is not a multiple of 20.
        int pageCount = 1;

        if(players.size()/ 20 != 0){
            pageCount = 1 +players.size()/ 20 ;
        }

        if(players.size()% 20 != 0){
            pageCount = pageCount+1;
        }
        RequestUtility.getQuizPlayer(_instance.get(),feedId,pageCount, _instance.get(),category,quizSurveyAudience);
    }
}
