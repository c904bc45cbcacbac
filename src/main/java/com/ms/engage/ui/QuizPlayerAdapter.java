/*
 * Lists quiz players as rows with a name and profile photo, plus an optional footer row that shows
 * a loading message. The adapter keeps its own copy of the users, and the owning screen replaces
 * it with setData and then notifies. Binding the footer drives paging: when the footer comes into
 * view it calls the OnLoadMoreListener, and when every row already fits on screen it hides itself.
 * Tapping a row opens the self or colleague profile screen.
 */
package com.ms.engage.ui;

import android.util.Log;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class QuizPlayerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    EmptyRecyclerView recyclerView ;
    Context context;
    OnLoadMoreListener loadMoreListener;
    /**
     * When true, getItemCount reports one row more than there are users, and that extra last row
     * is the footer.
     */
    boolean showFooter = true;

    ArrayList<EngageUser> users = new ArrayList<>();
    /**
     * The users are copied into the adapter's own list, so later changes to the caller's list show
     * only after setData.
     */
    public QuizPlayerAdapter(Context context, ArrayList<EngageUser> users, OnLoadMoreListener onLoadMoreListener, EmptyRecyclerView recyclerView) {
        this.context = context;
        this.users.addAll(users);
        this.loadMoreListener = onLoadMoreListener;
        this.recyclerView = recyclerView;
    }


    @Override
    public int getItemCount() {
        // With 10 users and the footer on, the count is 11 and position 10 is the footer.
        return showFooter ? users.size()+1:users.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the position just after the last user is type 2, the footer; all others are type 1
        // user rows.
        return position == users.size() ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ProfileViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_player_list,parent,false));
        }else
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType()==1){


            EngageUser user = users.get(position);
            ProfileViewHolder colleagueHolder = (ProfileViewHolder) holder;
            colleagueHolder.nameText.setText(KUtility.INSTANCE.fromHtml(user.name));
            // Shape 2 turns the existing rounding params into a circle. When the hierarchy has no
            // rounding params, the photo keeps its shape.
            if(Utility.getPhotoShape(context) == 2){
                GenericDraweeHierarchy serHierarchy = colleagueHolder.profileImage.getHierarchy();

                RoundingParams roundingParams = serHierarchy.getRoundingParams();

                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    colleagueHolder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            colleagueHolder.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, user.name));
            // Only a non-blank URL that is not the default photo is loaded. Otherwise the view
            // gets an empty URI, so a reused row drops the previous user's photo and the
            // placeholder set above shows.
            if(user.imageUrl != null && user.imageUrl.trim().length() != 0 && !Utility.isDefaultPhoto(user.imageUrl))
            {
                // Spaces are escaped as %20 before parsing, and the escaped URL is written back
                // into the user object itself.
                user.imageUrl = user.imageUrl.replaceAll(" ", "%20");
                colleagueHolder.profileImage.setImageURI(Uri.parse(user.imageUrl));
            }

            else
                colleagueHolder.profileImage.setImageURI(Uri.EMPTY);

            colleagueHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailsView(user);
                }
            });

        }else {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no users the footer does nothing, so neither the hide check nor a page load
            // runs.
            if(users.size()==0)
                return;

            // This holds when the first row is visible and the last fully visible row reaches the
            // last user, so all users fit on screen. With 5 users and rows 0 to 4 fully shown, 4 +
            // 1 >= 5 hides the footer.
            if ( layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= users.size()) {
                showFooter = false;
                // The refresh is posted 200 ms later instead of being called directly, which keeps
                // the data change out of the bind pass now running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                } , 200);
            }else if (layoutManager.findLastVisibleItemPosition() + 1 == position) {
                // Otherwise the footer at the next position after the last visible item, such as
                // position 20 with item 19 last visible, asks the listener for the next page.
                if(loadMoreListener !=null)
                    loadMoreListener.onLoadMore();
            }

        }

    }
    /**
     * Replaces the list contents without notifying; the caller must call notifyDataSetChanged or
     * setFooter afterwards.
     */
    public void setData(ArrayList<EngageUser> users) {
        this.users.clear();
        this.users.addAll(users);
    }

    /**
     * The id decides the screen: the signed-in user's own id opens SelfProfileView and any other
     * id opens ColleagueProfileView, both at tab number 1. The context must be a BaseActivity,
     * since it is cast to set isActivityPerformed.
     */
    private void showDetailsView(MModel model) {
        String felixId = model.id;
        Log.d("ColleaguesListView", "showDetailsView() - felixId :: " + felixId );
        Intent intent;
        if(felixId.equals(Engage.felixId))
            intent = new Intent(this.context,SelfProfileView.class);
        else
            intent = new Intent(this.context,ColleagueProfileView.class);
        intent.putExtra("felixId",felixId);
        intent.putExtra("currentTabNumber",1);
        ((BaseActivity) context).isActivityPerformed = true;
        context.startActivity(intent);
    }

    /**
     * Toggling the footer changes the row count by one, so the whole list is refreshed.
     */
    public void setFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();

    }

    class ProfileViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView profileImage;
        TextView nameText;
        public ProfileViewHolder(View itemView) {
            super(itemView);
            profileImage =  itemView.findViewById(R.id.profile_img);
            nameText = itemView.findViewById(R.id.name);
        }
    }

    /**
     * The footer text and progress bar are themed once, when the holder is created; binding a
     * footer never changes them.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView textView = itemView.findViewById(R.id.old_feeds_id);
            textView.setText(context.getString(R.string.fetching_older));
            MAThemeUtil.INSTANCE.setThemColorTextSelector(textView);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }
}
