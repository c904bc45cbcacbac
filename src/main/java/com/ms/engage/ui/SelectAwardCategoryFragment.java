/*
 * Shows either the award or greeting categories or, after setIsSubCategoryView, the sub-awards of
 * one category, and returns the chosen sub-award to the host activity. onResume reads the list
 * from Cache according to the host's isGreeting flag and the active view, installs the matching
 * adapter, and updates the host's title, progress bar and select button. Sub-award rows record the
 * chosen row in selectedIndex, and handleSelected turns it into a result intent before finishing
 * the host. The host must be an AwardCategoryListScreen, because several methods cast
 * getActivity() to it.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import ms.imfusion.collection.MModelVector;

public class SelectAwardCategoryFragment extends Fragment {

    EmptyRecyclerView recyclerView;
    /**
     * Category key used to look up sub-awards in the cached lists; it is set by
     * setIsSubCategoryView.
     */
    String selectedCategory;
    SwipeRefreshLayout refreshLayout;
    private TextView  emptyView;

    /**
     * Chooses which of the two lists onResume shows.
     */
    Boolean isSubCategoryView = false;
    /**
     * Row of the chosen sub-award, or -1 when none; binding can adopt it from the host's
     * selSubCat, and handleSelected reads it.
     */
    int selectedIndex = -1;
    /**
     * Host captured in onCreateView; onResume relies on it, so it must run after the view is
     * created.
     */
    AwardCategoryListScreen listScreen;

    @Override
    public void onResume() {
        super.onResume();

        if (isSubCategoryView) {
            AwardSubCategoryAdapter subCategoryAdapter = null;
            if(((AwardCategoryListScreen) getActivity()).isGreeting){
                if(Cache.greetingCategoryList !=null && selectedCategory!=null){
                    // The greeting cache is used when the host has isGreeting set; otherwise the
                    // award cache below is used, and the lookup key is the same.
                    subCategoryAdapter = new AwardSubCategoryAdapter(Cache.greetingCategoryList.getElement(selectedCategory).subAwards);
                    recyclerView.setAdapter(subCategoryAdapter);
                    listScreen.updateTitleView(getString(R.string.str_select_greeting));
                }
            }else {
                if(Cache.awardCategoryList !=null && selectedCategory!=null){
                    subCategoryAdapter = new AwardSubCategoryAdapter(Cache.awardCategoryList.getElement(selectedCategory).subAwards);
                    recyclerView.setAdapter(subCategoryAdapter);
                    listScreen.updateTitleView(getString(R.string.str_select_award));
                }
            }


            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            if(((AwardCategoryListScreen) getActivity()).isGreeting){
                emptyView.setText(getString(R.string.str_format_no_available,getString(R.string.str_greeting)));
            }else{
                emptyView.setText(getString(R.string.no_awards_avaialable));
            }
            recyclerView.setEmptyView(emptyView);
            listScreen.hideProgressBar();
            listScreen.hideProgressBar();
            // Disabled here; when the adapter later binds the selected row, onBindViewHolder turns
            // the button back on.
            listScreen.enableSelectBtn(false);
        } else {
            AwardCategoryAdapter categoryAdapter = null;
            if(((AwardCategoryListScreen) getActivity()).isGreeting){
                if(Cache.greetingCategoryList !=null)
                    categoryAdapter = new AwardCategoryAdapter(Cache.greetingCategoryList);
            }else {
                if(Cache.awardCategoryList !=null) {

                    MModelVector<AwardCategoryModel> awardlist = new MModelVector<AwardCategoryModel>();
                    // Team awards count as hidden unless both colleague and team awards are
                    // allowed.
                    boolean isHideTeamAward = false;

                    if (ConfigurationCache.allowColleagueAwards && ConfigurationCache.allowTeamAwards) {
                        isHideTeamAward = false;
                    }else {
                        isHideTeamAward = true;
                    }

                    // Filtering applies only when the server version check passes and either a
                    // team is selected on the host or team awards are hidden.
                    if(Utility.isServerVersion15_7(requireContext()) && (((AwardCategoryListScreen) getActivity()).isTeamSelected || isHideTeamAward)){
                        for(AwardCategoryModel awardCategoryModel : Cache.awardCategoryList){

                            // For a team recipient, categories whose recipientPermission is
                            // "PEOPLE" are dropped; otherwise those marked "TEAM" are dropped. For
                            // example, a "TEAM" category is kept when isTeam is true and skipped
                            // when it is false.
                            if ((((AwardCategoryListScreen) getActivity()).isTeam && !awardCategoryModel.recipientPermission.equalsIgnoreCase("PEOPLE")) || (!((AwardCategoryListScreen) getActivity()).isTeam &&  !awardCategoryModel.recipientPermission.equalsIgnoreCase("TEAM"))) {
                                awardlist.add(awardCategoryModel);
                            }
                        }

                    }else {
                        // Without filtering, every cached category is copied into the shown list.
                        awardlist.addAll(Cache.awardCategoryList);
                    }

                    categoryAdapter = new AwardCategoryAdapter(awardlist);
                }
            }


            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // With no cached list the adapter stays unset, and the empty view shows the
            // no-categories text.
            if(categoryAdapter!=null)
                recyclerView.setAdapter(categoryAdapter);
            emptyView.setText(getString(R.string.str_no_categories));
            recyclerView.setEmptyView(emptyView);
            listScreen.hideProgressBar();
            // Stops the pull-to-refresh spinner; the host is the refresh listener set in
            // onCreateView.
            refreshLayout.setRefreshing(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_award_category, null, false);
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.select_award_category_list);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_view);
        listScreen = (AwardCategoryListScreen) getActivity();
        // Pull-to-refresh is handled by the host activity, not by this fragment.
        refreshLayout.setOnRefreshListener(listScreen);
        emptyView = rootView.findViewById(R.id.emptyView);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout, getContext());
       return rootView;
    }

    /**
     * Category rows show only the name; taps go to SwitchClickListener with the holder and the
     * value 4.
     */
    class AwardCategoryAdapter extends RecyclerView.Adapter<AwardCategoryAdapter.ViewHolder>{

        MModelVector<AwardCategoryModel> categories;
        final SelectAwardCategoryFragment fragment = SelectAwardCategoryFragment.this;

        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView nameView;
            final AwardCategoryAdapter adapter = AwardCategoryAdapter.this;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                // The listener is attached once when the holder is created, not on each bind.
                itemView.setOnClickListener(new SwitchClickListener(this, 4));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contactView = inflater.inflate(R.layout.single_award_category_item, parent, false);
            ViewHolder holder = new ViewHolder(contactView);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.nameView.setText(categories.get(position).name);
        }

        AwardCategoryAdapter(MModelVector<AwardCategoryModel> categories){
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Does nothing until a sub-award is chosen. It then returns the id of the sub-award at
     * selectedIndex in selectedCategory, read from the greeting or award cache according to
     * isGreeting, plus the category key, as RESULT_OK, and finishes the host.
     */
    public void handleSelected(){
        if (selectedIndex != -1) {
            Intent intent;
            if (((AwardCategoryListScreen) getActivity()).isGreeting) {
                intent = new Intent();
                intent.putExtra("selAward", Cache.greetingCategoryList.getElement(selectedCategory).subAwards.get(selectedIndex).id);
                intent.putExtra("selCatAward", selectedCategory);
            } else {
                intent = new Intent();
                intent.putExtra("selAward", Cache.awardCategoryList.getElement(selectedCategory).subAwards.get(selectedIndex).id);
                intent.putExtra("selCatAward", selectedCategory);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            ((BaseActivity) getActivity()).isActivityPerformed = true;
            getActivity().finish();
        }
    }

    /**
     * Raw adapter type, so onBindViewHolder casts the holder to its own ViewHolder.
     */
    class AwardSubCategoryAdapter extends RecyclerView.Adapter {

        MModelVector<AwardSubCategoryModel> subAwards;
        final SelectAwardCategoryFragment fragment = SelectAwardCategoryFragment.this;

        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView nameView, descriptionView;
            SimpleDraweeView imageView;
            LinearLayout pointsLayout;
            LinearLayout rewardPointsLayout;
            View checkView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.image);
                pointsLayout = itemView.findViewById(R.id.points_layout);
                descriptionView = itemView.findViewById(R.id.description);
                checkView = itemView.findViewById(R.id.check);
                rewardPointsLayout = itemView.findViewById(R.id.reward_points_layout);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View contactView = inflater.inflate(R.layout.single_award_sub_category_item, parent, false);
            ViewHolder holder = new ViewHolder(contactView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

            ViewHolder viewHolder = (ViewHolder) holder;

            String thumbNailUrl = subAwards.get(position).getAttachment_url();
            viewHolder.nameView.setText(subAwards.get(position).name);
            String description = subAwards.get(position).description;

            // While nothing is chosen, the first bound row whose id equals the host's selSubCat
            // becomes the selection; if row 3 matches, selectedIndex becomes 3 when row 3 is first
            // bound.
            if (selectedIndex == -1) {
                if (subAwards.get(position).id.equals(listScreen.selSubCat)) {
                    selectedIndex = position;
                }
            }

            // The description line is hidden when it is null or empty.
            if( description != null && !description.isEmpty() ) {

                viewHolder.descriptionView.setText(description);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);

            }else {

                viewHolder.descriptionView.setVisibility(View.GONE);

            }

            String rewardPoints;

            // Reward points appear only for awards, not greetings, and only when rewardPoints is
            // non-empty and reward points are enabled; the assignment inside the condition keeps
            // the value for formatting.
            if(!((AwardCategoryListScreen) getActivity()).isGreeting && (rewardPoints = subAwards.get(position).rewardPoints)!=null && !rewardPoints.isEmpty()  && ConfigurationCache.enableRewardPoints){
                viewHolder.rewardPointsLayout.setVisibility(View.VISIBLE);
                rewardPoints = String.format(getString(R.string.str_reward_point_fromated), rewardPoints);
                ((TextView)viewHolder.rewardPointsLayout.findViewById(R.id.reward_points)).setText(rewardPoints);
            }else {
                viewHolder.rewardPointsLayout.setVisibility(View.GONE);
            }

            // Gamification points appear for awards only, and only when the Constants flag is set.
            if(!((AwardCategoryListScreen) getActivity()).isGreeting && Constants.showGamificationPoints){
                viewHolder.pointsLayout.setVisibility(View.VISIBLE);
                String points = String.format(getString(R.string.str_gamification_point_fromated), subAwards.get(position).getPoints());
                ((TextView)viewHolder.pointsLayout.findViewById(R.id.points)).setText(points);
            }else {
                viewHolder.pointsLayout.setVisibility(View.GONE);
            }

            if(thumbNailUrl!=null){
                // Spaces in the URL become %20 before the request is built; the holder's previous
                // controller is passed to Fresco for reuse.
                thumbNailUrl = thumbNailUrl.replaceAll(" ","%20");
                ImageRequest imageRequest2 = ImageRequest.fromUri(thumbNailUrl);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest2)
                        .setOldController(viewHolder.imageView.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                if(controller!=null)
                    viewHolder.imageView.setController(controller);

            }else{
                // With no URL, Uri.EMPTY replaces any image left from a recycled row.
                viewHolder.imageView.setImageURI(Uri.EMPTY);
            }

            // Only the selected row shows the check, and binding it enables the host's select
            // button; INVISIBLE keeps the row's layout space.
            if(selectedIndex == position){
                viewHolder.checkView.setVisibility(View.VISIBLE);
                listScreen.enableSelectBtn(true);
            }else{
                viewHolder.checkView.setVisibility(View.INVISIBLE);
            }

            // A new listener is built on each bind with the current position, so recycled holders
            // report their current row.
            viewHolder.itemView.setOnClickListener(new SubCategoryClickListener(this, position, 0));
        }

        @Override
        public int getItemCount() {
            return subAwards.size();
        }

        AwardSubCategoryAdapter(MModelVector<AwardSubCategoryModel> subAwards){
            this.subAwards = subAwards;
        }

    }

    /**
     * Takes effect at the next onResume, which reads both values.
     */
    public void setIsSubCategoryView(boolean b, String category) {
        isSubCategoryView = b;
        selectedCategory = category;
    }

}
