package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import ms.imfusion.model.MModel;

@SuppressLint({"InflateParams"})
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {
    private boolean isFlagged;
    private String filterText = "";
    private final SoftReference<Context> contextRef;
    private final WeakReference<Activity> activityRef;
    private ArrayList<Feed> feeds;
    private final View.OnClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private final View.OnLongClickListener itemLongClickListener;
    private boolean isProjectWall;

    private void bindCcView(LinearLayout viewHolder, HashMap<String, String> taggedPeople) {

        int cc_team_view = R.id.cc_team_view;
        // Padding values are in pixels.
        viewHolder.findViewById(cc_team_view).setPadding(10, 10, 10, 10);
        ((TextView) viewHolder.findViewById(cc_team_view)).setMovementMethod(ClickableMovementMethod.getInstance());
        ((TextView) viewHolder.findViewById(cc_team_view)).setHighlightColor(Color.TRANSPARENT);

        RoundedCornersBackgroundSpan.Builder builder = new RoundedCornersBackgroundSpan.Builder(contextRef.get());
        builder.setTextPadding(10)
                .setCornersRadius(0)
                .setTextAlignment(0)
                .setPartsSpacing(20);
        // The text starts with "CC:", followed by one part per entry. The entry value is the text
        // shown and the key is the group id opened on tap.
        builder.addTextPart("CC:");
        for(Map.Entry<String, String> entry : taggedPeople.entrySet()) {
            SpannableString projectText = new SpannableString(entry.getValue());
            projectText.setSpan(new ClickSpan() {
                @Override
                public void onClick(View view) {
                    String groupId = entry.getKey();
                    Project group = MATeamsCache.getProject(groupId);
                    // && binds tighter than ||. A guest is refused unless the group is cached and
                    // is one of theirs, and a null group id is refused for everyone.
                    if (Engage.isGuestUser && (group == null || !group.isMyGroup) || groupId == null) {
                        MAToast.makeText(contextRef.get(),
                                contextRef.get().getString(R.string.str_you_do_not_permission), 0);
                    } else {
                        view.invalidate();
                        Intent intent = new Intent(contextRef.get(), ProjectDetailsView.class);
                        intent.putExtra("projectId", groupId);
                        intent.putExtra("FROM_LINK", true);
                        // The host activity is marked as having performed an action before the
                        // details screen starts.
                        if(activityRef.get() instanceof ColleagueProfileView){
                            ((ColleagueProfileView)activityRef.get()).isActivityPerformed = true;
                            ((ColleagueProfileView)activityRef.get()).updateWallTabDetails();
                        } else if(isProjectWall){
                            // isProjectWall requires the host activity to be a ProjectWallScreen,
                            // or this cast fails.
                            ProjectWallScreen projectWallScreen = (ProjectWallScreen)activityRef.get();
                            // Tapping the team whose wall is already open does nothing.
                            if(projectWallScreen.projectId.equals(groupId)){return;}
                            projectWallScreen.makeActivityPerfromed();
                        } else if(activityRef.get() instanceof BaseActivity){
                            ((BaseActivity)activityRef.get()).isActivityPerformed = true;
                        }
                        contextRef.get().startActivity(intent);
                    }
                }
            }, 0, projectText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.addTextPart(projectText, contextRef.get().getResources().getColor(R.color.gray_txt));

        }
        ((TextView)viewHolder.findViewById(R.id.cc_team_view)).setText(builder.build());
    }

    // Every instance must override onClick, since this base version throws.
    private class ClickSpan extends CustomSpan {
        ClickSpan() {
            super(Color.BLACK);
        }

        protected void onClick(View view) {
            throw new AbstractMethodError();
        }
    }

    private void bindVoteAndCommentInfo(LinearLayout viewHolder, TextView votesTextView, ImageView progressBar, Object feedObject) {
        Feed feed = (Feed) feedObject;
        int category = feed.intCategory;
        // Category 22 is never shown, and categories 19 and 20 are shown only when
        // Utility.isTestQuiz accepts the feed. Every other category goes on to build the vote or
        // comment line.
        if (category != 22 && (category != 19 && category != 20 || Utility.isTestQuiz(feed))) {
            // Reset first so a recycled view never keeps an earlier row's text.
            votesTextView.setText(String.valueOf(0));
            int commentCount = feed.commentCount;
            // A stored count of zero falls back to the size of the local comment list, except when
            // that list holds exactly one comment whose id parses to a negative number. That id
            // must parse as a long, or parseLong throws NumberFormatException.
            if (commentCount == 0 && (feed.comments.size() != 1 || Long.parseLong(((MModel) feed.comments.get(0)).id) >= 0L)) {
                commentCount = feed.comments.size();
            }
            category = feed.intCategory;
            String voteText = feed.yourVote;
            // This is " " followed by the your-vote label, wrapped below in a grey font tag for
            // fromHtml.
            StringBuilder resId = new StringBuilder();
            resId.append(" ");
            Context context = contextRef.get();
            resId.append(context.getString(R.string.your_vote_txt));
            StringBuilder stringBuilder;
            // With no comments, the row is hidden except for category 6, which still shows the
            // viewer's vote.
            if (commentCount <= 0) {
                if (category != 6) {
                    viewHolder.setVisibility(View.GONE);
                } else {
                    viewHolder.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    if (voteText != null && voteText.length() != 0) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("<font color='");
                        stringBuilder.append(Constants.COLOR_GREY);
                        stringBuilder.append("'>");
                        stringBuilder.append(resId);
                        stringBuilder.append("</font>");
                        stringBuilder.append(" ");
                        stringBuilder.append(UiUtility.getVoteLabel(feed, false));
                        votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
                        votesTextView.setVisibility(View.VISIBLE);
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("<font color='");
                        stringBuilder.append(Constants.COLOR_GREY);
                        stringBuilder.append("'>");
                        stringBuilder.append(resId);
                        stringBuilder.append("</font>");
                        stringBuilder.append(" ");
                        stringBuilder.append(contextRef.get().getString(R.string.not_voted_txt));
                        votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
                        votesTextView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                viewHolder.setVisibility(View.VISIBLE);
                if (category != 6) {
                    // Category 14 counts responses instead of comments, using the singular form
                    // only at exactly 1.
                    if (category == 14) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(commentCount);
                        stringBuilder.append(" ");
                        if (commentCount == 1) {
                            stringBuilder.append(contextRef.get().getString(R.string.str_response));
                        } else {
                            stringBuilder.append(contextRef.get().getString(R.string.str_responses));
                        }
                        votesTextView.setText(stringBuilder.toString());
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(commentCount);
                        stringBuilder.append(" ");
                        if (commentCount == 1) {
                            stringBuilder.append(contextRef.get().getString(R.string.one_comment_str));
                        } else {
                            stringBuilder.append(contextRef.get().getString(R.string.comments_str));
                        }
                        votesTextView.setText(stringBuilder.toString());
                    }
                    votesTextView.setVisibility(View.VISIBLE);
                    votesTextView.setClickable(false);
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (voteText != null && voteText.length() != 0) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("<font color='");
                        stringBuilder.append(Constants.COLOR_GREY);
                        stringBuilder.append("'>");
                        stringBuilder.append(resId);
                        stringBuilder.append("</font>");
                        stringBuilder.append(" ");
                        stringBuilder.append(UiUtility.getVoteLabel(feed, false));
                        votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
                        votesTextView.setVisibility(View.VISIBLE);
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("<font color='");
                        stringBuilder.append(Constants.COLOR_GREY);
                        stringBuilder.append("'>");
                        stringBuilder.append(resId);
                        stringBuilder.append("</font>");
                        stringBuilder.append(" ");
                        stringBuilder.append(contextRef.get().getString(R.string.not_voted_txt));
                        votesTextView.setText(KUtility.INSTANCE.fromHtml(stringBuilder.toString()));
                        votesTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Category 6 rows get no press effect and no click listener.
            if (category != 6) {
                PressEffectHelper.attach(viewHolder);
                viewHolder.setTag(feedObject);
                if (!Engage.isGuestUser) {
                    viewHolder.setOnClickListener(itemClickListener);
                    viewHolder.setTag(feedObject);
                } else {
                    String convIdCam = feed.convId;
                    // A guest can open the item when it has no conversation id, or when its team
                    // is cached and not read-only for guests.
                    if (convIdCam == null || MATeamsCache.getProject(convIdCam) != null && !MATeamsCache.getProject(convIdCam).isReadOnlyAccessForGuest) {
                        viewHolder.setOnClickListener(itemClickListener);
                    } else {
                        viewHolder.setOnClickListener(null);
                    }
                }
            } else {
                PressEffectHelper.remove(viewHolder);
                viewHolder.setOnClickListener(null);
            }
        } else {
            viewHolder.setVisibility(View.GONE);
        }
    }

    private void bindCommentArea(LinearLayout layout, Object feedObject, int position) {
        Feed feed = (Feed) feedObject;
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
        if(feed.intCategory == 6 || !feed.areCommentsEnabled) {
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setTag(feed);
            // The position is stored under a keyed tag, while the plain tag holds the feed.
            layout.setTag(R.id.comment_txt, position);

            PressEffectHelper.attach(layout);

            if (Engage.isGuestUser) {
                String convIdComment = feed.convId;
                // Guests get no listener when the team is unknown or read-only for them.
                if (convIdComment != null && (MATeamsCache.getProject(convIdComment) == null || MATeamsCache.getProject(convIdComment).isReadOnlyAccessForGuest)) {
                    layout.setOnClickListener(null);
                } else {
                    layout.setOnClickListener(itemClickListener);
                }
            } else {
                layout.setOnClickListener(itemClickListener);
            }
        }
    }

    private TextView firstTextView;
    private String targetLanguage;
    // The action row is shown only for comments flagged showTranslatedText. Its label reflects
    // whether the translated text is currently shown.
    private void bindTranslationAction(Comment item, LinearLayout viewHolder, int position) {
        if(item != null && item.showTranslatedText) {
            viewHolder.setVisibility(View.VISIBLE);
            viewHolder.findViewById(R.id.comment_translation_action_progress).setVisibility(View.GONE);
            if(item.isShowingTranslatedlText) {
                ((TextView)viewHolder.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_original);
            } else {
                ((TextView)viewHolder.findViewById(R.id.comment_translation_txt)).setText(R.string.str_see_translation);
            }
            viewHolder.setOnClickListener(v -> {
                // Going back to the original needs no network call; rebinding the row is enough.
                if(item.isShowingTranslatedlText) {
                    item.isShowingTranslatedlText = false;
                    notifyItemChanged(position);
                } else {
                    // A translation is requested only when none is stored; a stored one is shown
                    // at once.
                    if(item.commentTranslatedText == null || item.commentTranslatedText.isEmpty()) {
                        viewHolder.findViewById(R.id.comment_translation_action_progress).setVisibility(View.VISIBLE);
                        // Any "en" variant is reduced to "en", and the simplified Chinese prefix
                        // becomes "zh". The field is overwritten, so later taps reuse the reduced
                        // code. targetLanguage must be non-null by the time of a tap.
                        if(targetLanguage.startsWith("en")) {
                            targetLanguage = "en";
                        } else if(targetLanguage.startsWith(Constants.LANGUAGE_CHINESE_SIMPLIFIED)) {
                            targetLanguage = "zh";
                        }

                        AmazonTranslateAsyncClient client = new AmazonTranslateAsyncClient(Utility.getTranslationInfo(activityRef.get()));

                        TranslateTextRequest textRequest = new TranslateTextRequest()
                                .withText(item.fullMessage.replaceAll("<br>","\n"))
                                .withSourceLanguageCode(item.commentMsgLocale)
                                .withTargetLanguageCode(targetLanguage);
                        Log.d("AWS Translate", "sourcelang:"+textRequest.getSourceLanguageCode());
                        Log.d("AWS Translate", "targetlang:"+textRequest.getTargetLanguageCode());

                        // The reply goes to TranslateResultHandler2 together with the comment and
                        // row position.
                        client.translateTextAsync(textRequest, new TranslateResultHandler2(this, item, position));
                    } else {
                        item.isShowingTranslatedlText = true;
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            viewHolder.setVisibility(View.GONE);
        }
    }

    // Cuts a row's text to its line limit and appends filterText. It works on the shown comment
    // when commentAtPos is non-null, otherwise on the feed message. A row that is not yet measured
    // is handled later on the view's message queue.
    private void truncateMessage(TextView tv, int position, Comment commentAtPos) {
        // Read back below to tell whether this view belongs to row 0.
        tv.setTag(position); // the tag holds the row position
        boolean isContainsHashTag ;
        Layout layout = tv.getLayout();
        if(commentAtPos!=null){
            // A null layout means the text has not been measured yet. The work is posted to run
            // after the next layout pass, when line counts exist.
            if(layout==null){
                // the first row's view is kept for the posted runnable
                if((int)tv.getTag()==0){
                    firstTextView = tv;
                }
                tv.post(() -> {
                    // Get the layout of TextView and calculate the number of lines
                    TextView tvRef = tv;
                    if(position == 0) {
                        tvRef = firstTextView;
                    }
                    boolean isContainsHashTag1;
                    // The list may have changed between posting and running, so the position is
                    // checked against the current size before use.
                    if(feeds.size()>0 && feeds.size()>position) {
                        Feed feedAtPos1 = feeds.get(position);
                        if(feedAtPos1.comments.size()<=0) return;
                        // With order "NTO" the first comment is used, otherwise the last. If that
                        // comment has children, the same rule picks one of its children.
                        Comment commentAtPos1 = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO")?feedAtPos1.comments.get(0):feedAtPos1.comments.get(feedAtPos1.comments.size()-1));
                        if(commentAtPos1 != null && commentAtPos1.childCommentList != null && commentAtPos1.childCommentList.size() > 0){
                            commentAtPos1 = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO")?commentAtPos1.childCommentList.get(0):commentAtPos1.childCommentList.get(commentAtPos1.childCommentList.size()-1));
                        }
                        Layout lLayout1 = tvRef.getLayout();
                        int maxlines1=feedAtPos1.viewProperty.maxLineCountToShow;
                        tvRef.setMaxLines(maxlines1);
                        if(lLayout1!=null){
                            if(lLayout1.getLineCount()>=maxlines1) {
                                // cutOff is the character offset where the last allowed line ends.
                                // For example, with 3 lines allowed and lines ending at 40, 82 and
                                // 120, cutOff is 120. A 300-character message then becomes its
                                // first 120 characters plus " " and filterText. If cutOff is past
                                // the displayed text length, 20 fewer characters are taken.
                                int cutOff=lLayout1.getLineEnd(maxlines1 - 1);
                                int fullMsgLen=tvRef.getText().toString().length();
                                // Text is cut only when the full message is longer than the
                                // visible part, so short messages keep their original text.
                                if(commentAtPos1.fullMessage.length()>cutOff){
                                    String fullMsg=cutOff>fullMsgLen?commentAtPos1.fullMessage.substring(0,cutOff-20)+" "+filterText:commentAtPos1.fullMessage.substring(0,cutOff)+" "+filterText;
                                    tvRef.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
                                    tvRef.setLinksClickable(false);
                                }
                            }
                        }
                        isContainsHashTag1=commentAtPos1.isContainsHashTag;
                        styleContinueReading(tvRef,isContainsHashTag1);
                    }
                });
                return;
            }
            Feed feedAtPos = feeds.get(position);
            if(feedAtPos.comments.size()<=0) return;
            Comment tempComment = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO")?feedAtPos.comments.get(0):feedAtPos.comments.get(feedAtPos.comments.size()-1));
            if(tempComment != null && tempComment.childCommentList != null && tempComment.childCommentList.size() > 0){
                tempComment = (Comment) (Engage.commentsOrder.equalsIgnoreCase("NTO")?tempComment.childCommentList.get(0):tempComment.childCommentList.get(tempComment.childCommentList.size()-1));
            }
            tv.setMaxLines(tempComment.viewProperty.maxLineCountToShow);
            int maxlines=tempComment.viewProperty.maxLineCountToShow;
            if(layout.getLineCount()>=maxlines) {
                int cutOff=layout.getLineEnd(maxlines - 1);
                int fullMsgLen=tv.getText().toString().length();
                if(tempComment.fullMessage.length()>cutOff){
                    String fullMsg=cutOff>fullMsgLen?tempComment.fullMessage.substring(0,cutOff-20)+" "+filterText:tempComment.fullMessage.substring(0,cutOff)+" "+filterText;
                    tv.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
                    tv.setLinksClickable(false);
                }
            }
            isContainsHashTag = tempComment.isContainsHashTag;
        }else{
            Feed feedAtPos = feeds.get(position);
            int maxlines1;
            if(layout==null){
                // the first row's view is kept for the posted runnable
                if((int)tv.getTag()==0){
                    firstTextView = tv;
                }

                tv.post(() -> {
                    // Get the layout of TextView and calculate the number of lines
                    TextView tvRef = tv;
                    if(position == 0) {
                        tvRef = firstTextView;
                    }
                    boolean isContainsHashTag12;
                    if(feeds.size()>0 && feeds.size()>position){
                        Feed feedAtPos12 = feeds.get(position);
                        Layout lLayout12 = tvRef.getLayout();
                        int maxlines12 = feedAtPos12.viewProperty.maxLineCountToShow;
                        // A feed that has comments is capped at 5 lines; otherwise the feed's own
                        // line limit applies.
                        if(feedAtPos.comments.isEmpty()){
                            tvRef.setMaxLines(feedAtPos.viewProperty.maxLineCountToShow);
                        }else{
                            tvRef.setMaxLines(5);
                            maxlines12=5;
                        }
                        if(lLayout12!=null){
                            if(lLayout12.getLineCount()>=maxlines12) {
                                int cutOff=lLayout12.getLineEnd(maxlines12 - 1);
                                int fullMsgLen=tvRef.getText().toString().length();
                                if(feedAtPos12.fullFeedMessage.length()>cutOff){
                                    String fullMsg=cutOff>fullMsgLen?feedAtPos12.fullFeedMessage.substring(0,cutOff-20)+" "+filterText:feedAtPos12.fullFeedMessage.substring(0,cutOff)+" "+filterText;
                                    tvRef.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
                                    tvRef.setLinksClickable(false);
                                }
                            }
                        }
                        isContainsHashTag12=feedAtPos12.isHashTag;
                        styleContinueReading(tvRef,isContainsHashTag12);
                    }
                });
                return;
            }
            maxlines1=feedAtPos.viewProperty.maxLineCountToShow;
            if(feedAtPos.comments.isEmpty()){
                tv.setMaxLines(feedAtPos.viewProperty.maxLineCountToShow);
            }else{
                tv.setMaxLines(5);
                maxlines1=5;
            }
            if(layout.getLineCount()>=maxlines1) {
                int cutOff=layout.getLineEnd(maxlines1 - 1);
                int fullMsgLen=tv.getText().toString().length();
                if(feedAtPos.fullFeedMessage.length()>cutOff){
                    String fullMsg=cutOff>fullMsgLen?feedAtPos.fullFeedMessage.substring(0,cutOff-20)+" "+filterText:feedAtPos.fullFeedMessage.substring(0,cutOff)+" "+filterText;
                    tv.setText(KUtility.INSTANCE.fromHtml(fullMsg), TextView.BufferType.SPANNABLE);
                    tv.setLinksClickable(false);
                }
            }
            isContainsHashTag=feedAtPos.isHashTag;
        }
        styleContinueReading(tv,isContainsHashTag);
    }

}
