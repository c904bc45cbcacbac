package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PercentFormatter;
import com.ms.engage.widget.piechart.PieChart;
import com.ms.engage.widget.piechart.PieData;
import com.ms.engage.widget.piechart.PieDataSet;
import com.ms.engage.widget.piechart.PieEntry;
import com.ms.engage.widget.piechart.Utils;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Item layouts are inflated with a null parent and added to their containers by hand.
 */
@SuppressLint("InflateParams")
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    private final OnLoadMoreListener loadMoreListener;

    /**
     * The activity and context are held by weak and soft references, so get() may return null once
     * they are collected.
     */
    private final WeakReference<Activity> activityRef;
    private final SoftReference<Context> contextRef;
    private Resources resources;
    private final View.OnClickListener itemClickListener;
    private int themeColor;
    private boolean chartSelectable;
    private OnChartValueSelectedListener chartValueListener;

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        View oldFeedsLayout;
        TextView oldFeedsText;
        ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            oldFeedsLayout = view.findViewById(R.id.old_feeds_list_layout_id);
            oldFeedsText = (TextView) view.findViewById(R.id.old_feeds_id);
            progressBar = (ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar);
            MAThemeUtil util = MAThemeUtil.INSTANCE;
            util.setTextViewThemeColor(oldFeedsText);
            util.setProgressBarColor(progressBar);
        }
    }

    private void bindPollView(TextView pollCloseTime, LinearLayout pollView, Feed feed,
                              int position) {
        // Only feeds with intCategory 6 get the poll view.
        if(feed.intCategory== 6){
            Set<Map.Entry<Integer, Integer>> set =  feed.pollOptionsValuesMap.entrySet();
            pollView.setVisibility(View.VISIBLE);
            pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
            pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
            LinearLayout myVoteLayout = pollView.findViewById(R.id.voteLayout);

            if(feed.pollCloseTime != null && !feed.pollCloseTime.isEmpty()){
                if(!feed.isPollClosed){
                    // Long.parseLong throws NumberFormatException if pollCloseTime is not numeric.
                    // Values of any length other than 10 digits are used as milliseconds
                    // unchanged.
                    long time = Long.parseLong(feed.pollCloseTime);
                    // a 10-digit value is in seconds
                    if(new StringBuilder().append(feed.pollCloseTime).toString().length()==10) {
                        time *= 1000;
                    }
                    pollCloseTime.setText(resources.getString(R.string.voting_closes)+" "+TimeUtility.formatTimeOfFeedToString(time, Engage.pollTimeFormat));
                    pollCloseTime.setTextColor(resources.getColor(R.color.grey));
                }else{
                    pollCloseTime.setText(R.string.poll_closed_txt);
                    pollCloseTime.setTextColor(resources.getColor(R.color.light_red));
                }
                pollCloseTime.setVisibility(View.VISIBLE);
            }else if(feed.isPollClosed) {
                pollCloseTime.setText(R.string.poll_closed_txt);
                pollCloseTime.setTextColor(resources.getColor(R.color.light_red));
                pollCloseTime.setVisibility(View.VISIBLE);
            }else{
                pollCloseTime.setVisibility(View.GONE);
            }
            // Results are shown once the poll is closed or the user has already voted; otherwise
            // the voting controls are built below.
            if(feed.isPollClosed || (feed.yourVote!= null && !feed.yourVote.isEmpty())){
                myVoteLayout.setVisibility(View.VISIBLE);
                LinearLayout multiChoiceLayout = myVoteLayout.findViewById(R.id.voteMultiChoiceLayout);
                // Row views are recycled, so views left from an earlier bind are removed before
                // this one is rebuilt.
                multiChoiceLayout.removeAllViews();
                multiChoiceLayout.setVisibility(View.VISIBLE);
                myVoteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
                pollView.findViewById(R.id.voteBtn).setVisibility(View.GONE);

                ArrayList<String> optionList;
                // The list is copied so the removals below never change the feed's own option
                // list.
                optionList = new ArrayList<>(feed.pollOptionsList);

                pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
                PieChart chart = pollView.findViewById(R.id.chart1);
                LinearLayout barChartLayout = pollView.findViewById(R.id.barChartLayout);

                // Total votes across all options. It is the divisor for every percentage, so a
                // zero total skips both charts.
                int votes = 0;
                for(Map.Entry<Integer, Integer> me : set){
                    votes+=(me.getValue());
                }
                if(votes!=0){
                // Only "pie" (in any case) draws the pie chart; any other format draws bars.
                if(feed.chartResultFormat.equalsIgnoreCase("pie")){
                barChartLayout.setVisibility(View.GONE);
                chart.setVisibility(View.VISIBLE);
                chart.setUsePercentValues(true);
                chart.getDescription().setEnabled(false);
                chart.setExtraOffsets(5, 10, 5, 5);
                chart.setDragDecelerationFrictionCoef(0.95f);
                chart.setDrawHoleEnabled(false);
                chart.setTransparentCircleAlpha(110);
                chart.setTransparentCircleRadius(32);
                chart.setDrawCenterText(true);
                chart.setRotationAngle(270);
                chart.setRotationEnabled(false);
                chart.setHighlightPerTapEnabled(true);
                chart.getLegend().setEnabled(false);
                chart.setEntryLabelColor(Color.WHITE);
                chart.setEntryLabelTextSize(Utils.convertDpToPixel(12f));
                ArrayList<PieEntry> pieEntries = new ArrayList<>();
                if(optionList.size()==4 && optionList.get(0).isEmpty()){
                    optionList.remove(0);
                }
                for (int i = 0; i < optionList.size(); i++) {
                    int vote = i;
                    // This checks the unmodified feed.pollOptionsList, because optionList has
                    // already been shortened. Shifting by one keeps vote on the original option
                    // index used as the key of pollOptionsValuesMap. For example, i = 0 reads the
                    // count for key 1.
                    if(feed.pollOptionsList.size()==4 && feed.pollOptionsList.get(0).isEmpty()){
                        vote=i+1;
                    }
                    Integer voteObj = feed.pollOptionsValuesMap.get(vote);
                    int voteCount=0;
                    if(voteObj!=null){
                        voteCount = voteObj.intValue();
                    }
                    float entVal = (100f*voteCount)/votes;
                    String entLabel = optionList.get(i)+" "+voteCount+" ["+Math.round(entVal)+"%]";
                    // The entry carries the map key (vote) and feed.id, so a selected slice or
                    // list row can be traced back to its option and feed.
                    pieEntries.add(new PieEntry(entVal,entLabel, vote, feed.id));
                }

                PieDataSet dataSet = new PieDataSet(pieEntries, "");
                ColorConfigureUtil.INSTANCE.setPollColors(dataSet,contextRef.get(), optionList);
                dataSet.setSliceSpace(2f);
                dataSet.setSelectionShift(1f);
                PieData data = new PieData(dataSet);
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(5f);
                data.setValueTextColor(Color.WHITE);
                chart.setData(data);
                chart.invalidate();

                chart.getLegend().setEnabled(false);

                RecyclerView optionsRecycler = pollView.findViewById(R.id.optionsRecycler);
                optionsRecycler.setVisibility(View.VISIBLE);
                optionsRecycler.setNestedScrollingEnabled(false);
                LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(contextRef.get());
                optionsRecycler.setLayoutManager(recylerViewLayoutManager);
                // The option list shares pieEntries and dataSet with the chart, and both report
                // selections to the same chartValueListener.
                PollOptionAdapter pollOptionsAdapter = new PollOptionAdapter(contextRef.get(),pieEntries,chartValueListener,dataSet);
                optionsRecycler.setAdapter(pollOptionsAdapter);

                chart.setOnChartValueSelectedListener(chartValueListener);
                }else{
                    chart.setVisibility(View.GONE);
                    barChartLayout.setVisibility(View.VISIBLE);
                    if(optionList.size()==4 && optionList.get(0).isEmpty()){
                        optionList.remove(0);
                    }
                    barChartLayout.removeAllViews();
                    ArrayList<Integer> optionsVoteCount = new ArrayList<>();
                    for (int i = 0; i < optionList.size(); i++) {
                        int vote = i;
                        if(feed.pollOptionsList.size()==4 && feed.pollOptionsList.get(0).isEmpty()){
                            vote = i+1; //for voting option which was filtered out above
                        }
                        Integer voteObj = feed.pollOptionsValuesMap.get(vote);
                        float voteCount=0;
                        if(voteObj!=null){
                            voteCount = voteObj.intValue();
                        }
                        // Rounded share per option, also used as the bar's progress. For example,
                        // 1 of 3 votes gives 33.
                        float entVal = (100f*voteCount)/votes;
                        optionsVoteCount.add(Math.round(entVal));
                    }
                    for(int i=0;i<optionList.size();i++){
                        // Every bar whose rounded share equals the largest one gets the theme
                        // colour, so tied leaders are all highlighted. The list cannot be empty
                        // here, because this loop only runs when optionList has entries.
                        int max = Collections.max(optionsVoteCount);
                        View barChartItem = LayoutInflater.from(contextRef.get()).inflate(R.layout.bar_chart_item_layout,null,false);
                        TextView percentageTxt = barChartItem.findViewById(R.id.optionLabel);
                        percentageTxt.setText(optionsVoteCount.get(i)+"%");
                        ProgressBar optionBar = barChartItem.findViewById(R.id.barItem);
                        optionBar.setProgress(optionsVoteCount.get(i));
                        TextView barLabel = barChartItem.findViewById(R.id.barLabel);
                        if(max==optionsVoteCount.get(i)){
                            Drawable drawable = optionBar.getProgressDrawable();
                            drawable.setColorFilter(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN));
                        }
                        barLabel.setTextColor(ContextCompat.getColor(contextRef.get(),R.color.poll_bar_txt_color));
                        optionBar.setOnClickListener(new BarClickListener(this,feed,1));
                        barLabel.setText(optionList.get(i));
                        barChartLayout.addView(barChartItem);
                    }
                }
                }else{
                    chart.setVisibility(View.GONE);
                    barChartLayout.setVisibility(View.GONE);
                }
            }else{
                myVoteLayout.setVisibility(View.VISIBLE);
                myVoteLayout.findViewById(R.id.voteRadioGrpLayout).setVisibility(View.GONE);
                final RadioGroup radioGroup = myVoteLayout.findViewById(R.id.voteRadioGrpLayout);
                final LinearLayout multiplChoiceParent = myVoteLayout.findViewById(R.id.voteMultiChoiceLayout);
                if(feed.pollMultiplVoteAllowed){
                    multiplChoiceParent.removeAllViews();
                    multiplChoiceParent.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.GONE);
                    for(int i=0;i<feed.pollOptionsList.size();i++){
                        LayoutInflater inflater = LayoutInflater.from( contextRef.get() );
                        View checkRadioItem = inflater.inflate(R.layout.checkbox_layout,null);
                        CheckBox checkTxt = checkRadioItem.findViewById(R.id.checktxtview);
                        checkTxt.setText(feed.pollOptionsList.get(i));
                        // The view id is the option's index in pollOptionsList. Every option,
                        // including empty ones, becomes a child, so child position equals option
                        // index when reading the choices back.
                        checkTxt.setId(i);
                        MAThemeUtil.INSTANCE.setCheckBoxColor(checkTxt);
                        multiplChoiceParent.addView(checkTxt);
                    }
                } else{
                    multiplChoiceParent.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.VISIBLE);
                    radioGroup.clearCheck();
                    radioGroup.removeAllViews();
                    for(int i=0;i<feed.pollOptionsList.size();i++){
                        String str = feed.pollOptionsList.get(i);
                        if(str==null || str.isEmpty()){
                            continue;
                        }
                        LayoutInflater inflater = LayoutInflater.from( contextRef.get() );
                        View checkRadioItem = inflater.inflate(R.layout.checkbox_radio_button,null);
                        RadioButton radioTxt = checkRadioItem.findViewById(R.id.radio_button);
                        radioTxt.setText(feed.pollOptionsList.get(i));
                        radioTxt.setId(i);
                        MAThemeUtil.INSTANCE.setRadioColor(radioTxt);
                        radioGroup.addView(checkRadioItem);
                    }
                }
                Button voteBtn = pollView.findViewById(R.id.voteBtn);
                voteBtn.setTag(feed);
                voteBtn.setTag(R.id.voteBtn,position);
                voteBtn.setVisibility(View.VISIBLE);
                MAThemeUtil.INSTANCE.setThemeSelectorBackground(voteBtn);
                FeedsListRecyclerAdapter adapter = this;
                voteBtn.setOnClickListener(v -> {
                    HashMap<String,Object> hm = new HashMap<>();
                    hm.put("feed",feed);
                    if( radioGroup.getVisibility()== View.VISIBLE){
                        // -1 means nothing is checked. Control then falls through to the toast.
                        if(radioGroup.getCheckedRadioButtonId()!=-1) {
                            int optionID = radioGroup.getCheckedRadioButtonId();
                            String optionString = feed.pollOptionsList.get(optionID);
                            hm.put("optionID","" + optionID);
                            hm.put("optionString", optionString);
                            v.setTag(hm);
                            adapter.itemClickListener.onClick(v);
                            return;
                        }
                    }else {
                        if(multiplChoiceParent.getVisibility()!=View.VISIBLE) {
                            return;
                        }
                        int numChildCount = multiplChoiceParent.getChildCount();
                        StringBuilder option = new StringBuilder();
                        for (int i = 0; i < numChildCount; i++) {
                            if (((CheckBox) multiplChoiceParent.getChildAt(i)).isChecked()) {
                                option.append(i);
                                option.append(",");
                            }
                        }
                        if (option.length() > 0) {
                            // Checked indices are collected with a trailing comma, which is
                            // trimmed here. For example, options 0 and 2 checked gives "0,2," and
                            // then "0,2".
                            StringBuilder optionID = new StringBuilder(option.substring(0, option.length() - 1));
                            hm.put("optionID", "" + optionID);
                            v.setTag(hm);
                            adapter.itemClickListener.onClick(v);
                            return;
                        }
                    }
                    // Reached only when no option was chosen, in either the radio or the checkbox
                    // mode.
                    MAToast.makeText(activityRef.get(),activityRef.get().getResources().getString(R.string.str_select_poll_choice), 0);
                });
                // A recycled row may still show results from another feed, so both charts are
                // hidden while voting is open.
                pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
                pollView.findViewById(R.id.barChartLayout).setVisibility(View.GONE);
            }
        }else {
            // Non-poll feeds hide the whole poll view and its chart and option list, since the row
            // may have held a poll before.
            pollView.setVisibility(View.GONE);
            pollView.findViewById(R.id.chart1).setVisibility(View.GONE);
            pollView.findViewById(R.id.optionsRecycler).setVisibility(View.GONE);
        }
    }
}
