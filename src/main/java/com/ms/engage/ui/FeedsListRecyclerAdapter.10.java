package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.google.android.material.chip.Chip;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.ApprovalInfo;
import com.ms.engage.model.FeedActions;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import im.ene.toro.CacheManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed list adapter that also acts as the video cache manager, keyed by adapter position. When
 * footerVisible is set, one footer row follows the last feed.
 */
@SuppressLint({"InflateParams"})
public class FeedsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CacheManager {

    // Held by soft and weak reference, so the adapter does not keep the context or screen from
    // being collected.
    @NonNull
    private final SoftReference<Context> contextRef;
    @NonNull
    private final WeakReference<Activity> activityRef;
    private Resources resources;

    /* ── Layout manager ── */
    @Nullable
    private LinearLayoutManager layoutManager;
    @NonNull
    private final SwipeMenuRecyclerView recyclerView;
    // Adds one footer row at position feeds.size(), counted even while feeds is null.
    private boolean footerVisible;
    private boolean chartSelectable;
    @Nullable
    private ArrayList<Feed> feeds;
    // Starts empty rather than null.
    @NonNull
    private String filterText = "";

    @NonNull
    private final View.OnClickListener itemClickListener;

    private boolean isProjectWall;

    private String targetLanguage;

    // Without options the tag is the bare Integer position. With options it is a map with keys
    // "pos", "optionList" and "feedLink". The shared click listener must accept both forms.
    private void bindClickTag(@NonNull View view, int pos, @Nullable ArrayList<Integer> feedOptionList,
                              @Nullable List<String> feedLink) {
        view.setVisibility(View.VISIBLE);
        if (feedOptionList == null) {
            view.setTag(pos);
        } else {
            final Map<String, Object> map1 = new HashMap<>();
            map1.put("pos", pos);
            map1.put("optionList", feedOptionList);
            map1.put("feedLink", feedLink);
            view.setTag(map1);
        }
        view.setOnClickListener(itemClickListener);
    }

    // The first argument must be a Feed. createdAt is parsed as a long, so a non-numeric value
    // throws NumberFormatException. The comment's values replace the feed's when a comment is
    // given.
    private void bindTimestamp(@NonNull TextView time, @NonNull Object feed1, @Nullable Comment comment) {
        Feed feed = (Feed) feed1;
        time.setVisibility(View.VISIBLE);
        String createAt, upadtedOn;
        String platform;
        if (comment == null) {
            createAt = feed.createdAt;
            upadtedOn = feed.platform;
        } else {
            createAt = comment.createdAt;
            upadtedOn = comment.platform;
        }
        String strPlatform = Utility.getPlatform(contextRef.get(), upadtedOn);
        platform = TimeUtility.formatTime(Long.parseLong(createAt));
        // The platform label is added only when the lookup returns non-empty text.
        if (strPlatform.length() > 0) {
            platform = androidx.appcompat.view.a_2.a(platform, strPlatform);
        }
        if (comment == null) {
            // Edited items get " . " plus the edited string, e.g. "<time> . Edited".
            if (feed.isEdited) {
                platform = platform + " . " + resources.getString(R.string.str_edited);
            }
        } else {
            if (comment.isEdited) {
                platform = platform + " . " + resources.getString(R.string.str_edited);
            }
        }
        time.setText(platform);
    }

    // Hidden for a null or blank extraID, and for platform "E" with feed type "GRP" even when text
    // exists.
    private void bindDescription(@NonNull TextView description, @NonNull Feed feed, @Nullable String extraID) {
        if (extraID == null || extraID.trim().length() <= 0) {
            description.setVisibility(View.GONE);
            return;
        }
        description.setVisibility(View.VISIBLE);
        extraID = extraID.trim();
        if ("E".equals(feed.platform)) {
            if ("GRP".equals(feed.feedType)) {
                description.setVisibility(View.GONE);
                return;
            }
        }
        setFeedText(description, extraID, false);
    }

    // Approval layout is used when an action exists and the sub-category is not "M". "F" and "M"
    // without that layout show the plain message, and anything else hides the whole view.
    private void bindApprovalStatus(@NonNull final Feed feed, @NonNull final View v) {

        if (feed.feedAction != null && !feed.subCategory.equals("M")) {
            FeedActions model1 = feed.feedAction;
            String status;
            // Servers at 15.2 supply subject and body through ApprovalInfo. Older ones supply only
            // the header message, so the title row is hidden.
            if (Utility.isServerVersion15_2(contextRef.get())) {
                ApprovalInfo mention = feed.feedAction.getApprovalInfo();
                // Html.sContext is a static field, assigned the current activity before every
                // fromHtml call.
                Html.sContext = activityRef.get();
                AreTagHandler areTagHandler = new AreTagHandler();

                String subject = "";
                if (mention != null) {
                    subject = mention.getSubject();
                }
                // An empty or absent subject hides the title row instead of showing a blank line.
                if (subject.isEmpty()) {
                    v.findViewById(R.id.trackerApprovalTitle).setVisibility(View.GONE);
                } else {
                    Spanned title = Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(subject),
                            1, null, areTagHandler), 15);
                    String str_title = title.toString().trim();
                    TextView tracker_msg = (TextView) androidx.constraintlayout.core.state.h.a(v,
                            R.id.trackerApprovalTitle, 0, R.id.trackerApprovalTitle);
                    // Cutting the Spanned, rather than using the trimmed String, keeps its spans
                    // and links. The cut length comes from the trimmed text.
                    tracker_msg.setText(title.subSequence(0, str_title.length()));
                }

                String body = "";
                if (mention != null)
                    body = mention.getBody();
                Spanned description = Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(body),
                        1, null, areTagHandler), 15);
                String str_description = description.toString().trim();
                TextView tracker_desc = (TextView) androidx.constraintlayout.core.state.h.a(v,
                        R.id.trackerApprovalDes, 0, R.id.trackerApprovalDes);
                tracker_desc.setText(description.subSequence(0, str_description.length()));
            } else {
                Html.sContext = activityRef.get();
                String header = feed.feedHeaderMessage;
                AreTagHandler areTagHandler = new AreTagHandler();

                Spanned description = Utility.linkifyHtml(Html.fromHtml(Utility.decodeTags(header),
                        1, null, areTagHandler), 15);
                String str_description = description.toString().trim();
                TextView tracker_desc = (TextView) androidx.constraintlayout.core.state.h.a(v,
                        R.id.trackerApprovalDes, 0, R.id.trackerApprovalDes);
                tracker_desc.setText(description.subSequence(0, str_description.length()));
                v.findViewById(R.id.trackerApprovalTitle).setVisibility(View.GONE);
            }

            Chip approvalStatus = v.findViewById(R.id.statusChip);
            int color = 0;
            String status_text = "";
            if (Utility.isServerVersion15_2(contextRef.get())) {
                ApprovalInfo mention = model1.getApprovalInfo();
                status = mention.getProcessStatus();
            } else {
                status = model1.getStatus();
            }
            // Status matching ignores case. "requested" and "pending" share the pending look. Any
            // value not listed below, unknown ones included, is shown as declined.
            if (status.equalsIgnoreCase("requested") || status.equalsIgnoreCase("pending")) {
                // An empty configured colour falls back to the resource colour. A non-empty one
                // goes through Color.parseColor, which throws IllegalArgumentException on a
                // malformed value.
                if (ColorConfigureUtil.INSTANCE.getPendingBtnColor().isEmpty())
                    color = ContextCompat.getColor(activityRef.get(), R.color.pending_approval);
                else
                    color = Color.parseColor(ColorConfigureUtil.INSTANCE.getPendingBtnColor());

                status_text = activityRef.get().getString(R.string.pending);
                approvalStatus.setChipStrokeColor(MAThemeUtil.INSTANCE.getLastBtnColorState(color, color));
            } else if (status.equalsIgnoreCase("approved")) {
                if (ColorConfigureUtil.INSTANCE.getApprovalBtnColor().isEmpty())
                    color = ContextCompat.getColor(activityRef.get(), R.color.approved_approval);
                else
                    color = Color.parseColor(ColorConfigureUtil.INSTANCE.getApprovalBtnColor());

                status_text = activityRef.get().getString(R.string.approved);
                approvalStatus.setChipStrokeColor(MAThemeUtil.INSTANCE.getLastBtnColorState(color, color));
            } else if (status.equalsIgnoreCase("cancelled")) {
                // Cancelled always uses the resource colour and has no configured override.
                color = ContextCompat.getColor(activityRef.get(), R.color.cancelled_approval);
                status_text = activityRef.get().getString(R.string.cancelled_txt);
                approvalStatus.setChipStrokeColorResource(R.color.cancelled_approval);
            } else {
                if (ColorConfigureUtil.INSTANCE.getDeclineBtnColor().isEmpty())
                    color = ContextCompat.getColor(activityRef.get(), R.color.decline_approval);
                else
                    color = Color.parseColor(ColorConfigureUtil.INSTANCE.getDeclineBtnColor());
                status_text = activityRef.get().getString(R.string.str_declined);
                approvalStatus.setChipStrokeColor(MAThemeUtil.INSTANCE.getLastBtnColorState(color, color));
            }
            // The same colour drives the status bar background, the chip stroke and the chip text.
            v.findViewById(R.id.trackerApprovalStatus).setBackgroundColor(color);
            View trackerMsg = v.findViewById(R.id.trackerMsg);
            trackerMsg.setVisibility(View.GONE);
            View tracker_approval_titleLayout = v.findViewById(R.id.trackerApprovalTitleLayout);
            tracker_approval_titleLayout.setVisibility(View.VISIBLE);

            approvalStatus.setText(status_text);
            approvalStatus.setTextColor(color);

        } else {
            if (feed.subCategory != null && (feed.subCategory.equals("F") || feed.subCategory.equals("M"))) {
                TextView trackerMsg = v.findViewById(R.id.trackerMsg);
                Spanned c = KUtility.INSTANCE.fromHtml(Utility.encodeArrowTags(feed.feedMessage));
                trackerMsg.setText(c.subSequence(0, c.toString().trim().length()));
                trackerMsg.setVisibility(View.VISIBLE);
                View tracker_approval_titleLayout = v.findViewById(R.id.trackerApprovalTitleLayout);
                tracker_approval_titleLayout.setVisibility(View.GONE);
            } else {
                if (v != null)
                    v.setVisibility(View.GONE);
            }
        }
    }

    // -1 is RecyclerView.NO_POSITION. It and any position at or past the end, such as the footer,
    // give null.
    private Object getItem(int pos) {
        if (pos != -1 && pos < feeds.size()) {
            return feeds.get(pos);
        }
        return null;
    }

    // The progress indicator is hidden on every bind. The label offers the opposite of what is
    // currently shown.
    private void bindTranslationAction(Feed feed, LinearLayout llTranslateAction, int position) {
        if (feed.showTranslatedText) {
            llTranslateAction.setVisibility(View.VISIBLE);
            View translation_action_progress = llTranslateAction.findViewById(R.id.translation_action_progress);
            translation_action_progress.setVisibility(View.GONE);
            TextView translation_txt = null;
            if (feed.isShowingTranslatedlText) {
                translation_txt = llTranslateAction.findViewById(R.id.translation_txt);
                translation_txt.setText(R.string.str_see_original);
            } else {
                translation_txt = llTranslateAction.findViewById(R.id.translation_txt);
                translation_txt.setText(R.string.str_see_translation);
            }

            // Mode 1 on AdapterClickListener handles the translate toggle for this feed and
            // position.
            llTranslateAction.setOnClickListener(new AdapterClickListener(this, feed, position, llTranslateAction, 1));
        } else {
            llTranslateAction.setVisibility(View.GONE);
        }
    }

    // The int selects the label. -1 leaves the view untouched. Values without a case keep the text
    // and visibility from the previous bind.
    private void bindViewAction(@NonNull TextView viewLink, int pos, @NonNull Feed feed) {

        if (pos == -1) {
            return;
        }
        // An unacknowledged feed that needs acknowledgement shows "tap to view" instead, unless
        // the server is 15.6 or later.
        if (!feed.isAckRequired || feed.isAcknowledge || Utility.isServerVersion15_6(activityRef.get())) {
            switch (pos) {
                case 11:
                    viewLink.setText(contextRef.get().getString(R.string.view_wiki));
                    viewLink.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewLink.setText(contextRef.get().getString(R.string.view_idea));
                    viewLink.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    viewLink.setText(contextRef.get().getString(R.string.view_idea_camp));
                    viewLink.setVisibility(View.VISIBLE);
                    break;
                // Text is set but the link stays hidden for these values.
                case 8:
                case 9:
                    viewLink.setText(contextRef.get().getString(R.string.view_post));
                    viewLink.setVisibility(View.GONE);
                    break;
                case 15:
                    viewLink.setText(contextRef.get().getString(R.string.view_page));
                    viewLink.setVisibility(View.VISIBLE);
                    break;
                case 16:
                    if (feed.subCategory != null && (feed.subCategory.equalsIgnoreCase("R") || feed.subCategory.equalsIgnoreCase("F")
                            || feed.subCategory.equalsIgnoreCase("P") || feed.subCategory.equalsIgnoreCase("M"))) {
                        viewLink.setText(contextRef.get().getString(R.string.str_view_entry));
                    } else {
                        viewLink.setText(contextRef.get().getString(R.string.view_tracker));
                    }
                    // Sub-category "TAR" hides the link whatever label was chosen.
                    if (feed.subCategory != null && feed.subCategory.equalsIgnoreCase("TAR"))
                        viewLink.setVisibility(View.GONE);
                    else
                        viewLink.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    String str = String.format(activityRef.get().getResources().
                            getString(R.string.str_format_view), TaskCache.taskNameSingular);
                    viewLink.setText(str);
                    viewLink.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        } else {
            // code to add tap to view
            viewLink.setText(contextRef.get().getString(R.string.tap_to_view));
            viewLink.setVisibility(View.VISIBLE);
        }

        // setting feed as a tag in tap to view.
        viewLink.setTag(feed);
        PressEffectHelper.attach(viewLink);
        viewLink.setOnClickListener(itemClickListener);
    }

    // Category 18 never opens a profile. Guest users get no intent, so nothing starts. The own id
    // opens the self profile, and any other id opens a colleague profile.
    private void openProfile(String fuid, @NonNull Feed feed) {
        if (feed.intCategory == 18) return;
        Cache.getInstance().buildColleaguesActionList(contextRef.get());
        Intent intent = null;
        if (fuid.equals(Engage.felixId)) {
            if (!Engage.isGuestUser)
                intent = new Intent(activityRef.get(), SelfProfileView.class);
        } else {
            if (!Engage.isGuestUser)
                intent = new Intent(activityRef.get(), ColleagueProfileView.class);
        }
        if (intent != null) {
            intent.putExtra("felixId", fuid);
            intent.putExtra("following", "");
            intent.putExtra("currentTabNumber", 1);
            // The host is flagged as having performed an action before the new screen starts. The
            // ColleagueProfileView check runs before the project-wall cast, which expects a
            // ProjectWallScreen.
            if (activityRef.get() instanceof ColleagueProfileView) {
                ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
                ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
            } else if (isProjectWall) {
                ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
            } else if (activityRef.get() instanceof BaseActivity) {
                ((BaseActivity) activityRef.get()).isActivityPerformed = true;
            }
            activityRef.get().startActivity(intent);
        }
    }

    // The view's tag must be the feed id String. Category 19 opens a quiz, and every other value
    // opens a survey.
    private void openQuizOrSurvey(View v, boolean showResult, int intCategoryCode) {
        String quizFeedId = (String) v.getTag();

        Intent intent = null;
        if (intCategoryCode == 19) {
            intent = new Intent(activityRef.get(), QuizActivity.class);
        } else {
            intent = new Intent(activityRef.get(), SurveyActivity.class);
        }
        intent.putExtra("quizFeedID", quizFeedId);
        intent.putExtra("showResults", showResult);
        if (activityRef.get() instanceof ColleagueProfileView) {
            ((ColleagueProfileView) activityRef.get()).isActivityPerformed = true;
            ((ColleagueProfileView) activityRef.get()).updateWallTabDetails();
        } else if (isProjectWall) {
            ((ProjectWallScreen) activityRef.get()).makeActivityPerfromed();
        } else if (activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) activityRef.get()).isActivityPerformed = true;
        }
        // Results come back to the activity under request code 13.
        activityRef.get().startActivityForResult(intent, 13);
    }

    // True only for "GRP" feeds whose visibility is non-blank and not "DEFAULT"
    // (case-insensitive). Every other feed counts as default.
    private boolean isNonDefaultProjectFeed(Object feed1) {
        Feed feed = (Feed) feed1;
        if (feed.feedType != null && feed.feedType.trim().length() > 0) {
            if (feed.feedType.equalsIgnoreCase("GRP")) {
                if (feed.prjFeedVisibility == null || feed.prjFeedVisibility.trim().length() == 0
                        || "DEFAULT".equalsIgnoreCase(feed.prjFeedVisibility)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    // A feed whose id is already listed is not added again. Insertion needs 0 <= pos < size, so
    // appending at the end never happens. Any exception, e.g. from a null list, is ignored and
    // nothing is inserted.
    public void addFeedAt(int pos, Feed feed) {
        if (pos != -1) {
            try {
                boolean addFeed = true;
                for (int i = 0; i < feeds.size(); i++) {
                    Feed oldFeed = feeds.get(i);
                    if (oldFeed.id.equals(feed.id)) {
                        addFeed = false;
                        break;
                    }
                }
                if (addFeed && pos < feeds.size()) {
                    feeds.add(pos, feed);
                    notifyItemInserted(pos);
                }
            } catch (Exception e) {
            }
        }
    }

    public Feed getItemByPosition(int position) {
        return feeds.get(position);
    }

    // Returns the first matching index, or -1 when no feed has the id.
    public int getPositionByID(@NonNull String id) {
        for (int i = 0; i < feeds.size(); i++) {
            Feed tempfeed = (Feed) feeds.get(i);
            if (tempfeed.id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // The footer is checked first, because position feeds.size() has no feed behind it.
        if (footerVisible && feeds.size() == position) {
            return 2;
        }
        Feed data = (Feed) getItem(position);

        if (data != null && data.intCategory == 12) {
            return 4;
        } else if (data != null && data.intCategory == 14) {
            return 5;
        } else if (data != null && (data.intCategory == 0 ||
                data.intCategory == 21)) {
            return 6;
        } else if (data != null && data.intCategory == 8) {
            return 7;
        } else if (data != null && data.intCategory == 18) {
            return 8;
        } else if (data != null && data.intCategory == 16) {
            // Category 16 gets type 8 only for sub-category "R" or "M". Other sub-categories fall
            // through to the comment check.
            if (data.subCategory != null && (data.subCategory.equalsIgnoreCase("R") || data.subCategory.equalsIgnoreCase("M"))) {
                return 8;
            }
        } else if (data != null && (data.intCategory == 19 || data.intCategory == 20)) {
            return 9;
        }

        // Category checks take priority. A plain feed becomes type 3 only when its comment view is
        // enabled and it has at least one comment.
        if (data.viewProperty.showCommentView && data.comments != null && !data.comments.isEmpty())
            return 3;

        return 1;
    }

    @NonNull
    @Override
    public Object getKeyForOrder(int order) {
        // Key and order are the same Integer, the adapter position.
        return order;
    }

    @Nullable
    @Override
    public Integer getOrderForKey(@NonNull Object key) {
        // Keys that are not Integer have no order.
        if (key instanceof Integer)
            return (Integer) key;
        return null;
    }

    // Looked up once and cached. The recycler must use a LinearLayoutManager for the cast to hold.
    void initLayoutManager() {
        if (layoutManager == null) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (footerVisible) {
            // E.g. 10 feeds with the footer shown give 11 rows, and a null list with the footer
            // gives 1.
            size = feeds == null ? 1 : 1 + feeds.size();
        } else {
            size = feeds == null ? 0 : feeds.size();
        }

        return size;
    }

}
