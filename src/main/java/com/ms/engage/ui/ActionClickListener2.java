/*
 * Routes a view click to one of three behaviours chosen by the integer given at construction,
 * casting the three Object slots to whatever that behaviour needs. Type 0 forwards to the
 * approval-step handler in FeedDetailsView and type 1 to the downvote handler in AnswerAdapter.
 * Every other type handles a compose-action menu shown in a dialog: slot one is the host Activity,
 * slot two a shared AtomicBoolean and slot three the Dialog. For a compose item, the view's String
 * tag is matched against string resources to pick the screen or dialog to open, and most paths
 * then dismiss the dialog.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.ApprovalStep;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.adapters.AnswerAdapter;
import com.ms.engage.ui.post.CreatePostConfigurationScreen;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 and 1 are fixed cases, and every other value falls to the
     * compose-menu handling.
     */
    public final int type;
    /**
     * Holds a FeedDetailsView for type 0, an AnswersModel for type 1 and the host Activity
     * otherwise.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The type comes last in the argument list while the slots are stored in order; the slot types
     * must match the chosen type, or the casts in onClick throw ClassCastException.
     */
    public ActionClickListener2(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        switch (this.type) {
            case 0:
                FeedDetailsView.onApprovalStepClick((FeedDetailsView) this.first, (ArrayList) this.second, (ApprovalStep) this.third, view);
                return;
            case 1:
                AnswerAdapter.onDownvoteClick((AnswersModel) this.first, (AnswerAdapter) this.second, (RecyclerView.ViewHolder) this.third, view);
                return;
            default:
                Activity context2 = (Activity) this.first;
                AtomicBoolean performClick = (AtomicBoolean) this.second;
                Dialog dialog = (Dialog) this.third;
                Gson gson = Utility.gson;
                int id = view.getId();
                // The title and the image of a compose item both carry the same String tag, so
                // either one triggers the action; a null tag throws on startsWith.
                if (id == R.id.compose_title || id == R.id.compose_image) {
                    String tagName = (String) view.getTag();
                    // The "more" entry is matched by prefix and only when the host implements
                    // OnComposeActionTouch; it sets the shared flag to true, which whoever holds
                    // the same AtomicBoolean can read after the dialog closes.
                    if (tagName.startsWith(context2.getString(R.string.str_more)) && (context2 instanceof OnComposeActionTouch)) {
                        ((OnComposeActionTouch) context2).onMoreClick();
                        performClick.set(true);
                        dialog.dismiss();
                    } else if (tagName.length() > 0) {
                        // Any non-empty tag needs the host to be a BaseActivity, because this cast
                        // throws otherwise; the flag is set before any screen is started.
                        BaseActivity activity = (BaseActivity) context2;
                        activity.isActivityPerformed = true;
                        if (context2 instanceof ColleagueProfileView) {
                            ((ColleagueProfileView) context2).markActivityAsPerformed();
                        }
                        // Project screens are checked before any tag matching: they are marked and
                        // handle the clicked view themselves, so none of the tag branches below
                        // run for them.
                        if (context2 instanceof ProjectDetailsView) {
                            ((ProjectDetailsView) context2).markActivityAsPerformed();
                            ((ProjectDetailsView) context2).onClick(view);
                        } else if (context2 instanceof ProjectBaseActivity) {
                            ((ProjectBaseActivity) context2).markActivityAsPerformed();
                            ((ProjectBaseActivity) context2).onClick(view);
                        } else if (tagName.equalsIgnoreCase(context2.getString(R.string.create_a_note))) {
                            UiUtility.showNoteDialog(activity, null, 538);
                        } else if (tagName.equalsIgnoreCase(context2.getString(R.string.add_a_todo))) {
                            UiUtility.showAddTODOs(activity);
                        } else if (tagName.startsWith(context2.getString(R.string.str_create_a)) && !tagName.equalsIgnoreCase(context2.getResources().getString(R.string.str_create_a_poll)) && !tagName.equalsIgnoreCase(context2.getResources().getString(R.string.str_write_a_post)) && !tagName.equalsIgnoreCase(context2.getResources().getString(R.string.create_a_wiki))) {
                            context2.startActivity(new Intent(context2, AdvancedTaskDetails.class));
                        } else if (tagName.startsWith(context2.getString(R.string.start_chat))) {
                            context2.startActivity(new Intent(context2, MAConversationScreen.class));
                        } else if (tagName.startsWith(context2.getString(R.string.str_post_photo_video))) {
                            UiUtility.showTakePhotoVideoDialog(activity, null, null);
                        } else if (tagName.startsWith(context2.getString(R.string.str_plan_an_event))) {
                            new Intent(context2, AdvancedTaskDetails.class);
                            // Event creation is refused with a toast when no event category is
                            // set; otherwise the React screen opens in create mode with an empty
                            // event id.
                            if (Utility.checkEventCategoryIsNull()) {
                                Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(), context2.getString(R.string.str_not_allowed_to_create_event), 1);
                            } else {
                                Intent intent2 = new Intent(context2, RoosterReactActivity.class);
                                intent2.putExtra("eventID", "");
                                intent2.putExtra("screenType", "createevent");
                                context2.startActivity(intent2);
                            }
                        } else if (tagName.startsWith(context2.getString(R.string.str_set_reminder))) {
                            Intent intent3 = new Intent(context2, RoosterReactActivity.class);
                            intent3.putExtra("eventID", "");
                            intent3.putExtra("screenType", "setreminder");
                            context2.startActivity(intent3);
                        } else if (tagName.startsWith(context2.getString(R.string.add_to_media_lib))) {
                            UiUtility.showAddMediaDialog(activity, null);
                        } else if (tagName.equalsIgnoreCase(context2.getResources().getString(R.string.str_write_a_post))) {
                            // Servers that pass the 15.6 version check get the post configuration
                            // screen and others get ShareScreen; in both cases the tag is sent as
                            // FILTER_STRING.
                            if (Utility.isServerVersion15_6(context2)) {
                                intent = new Intent(context2, CreatePostConfigurationScreen.class);
                                intent.putExtra("FILTER_STRING", tagName);
                                // Feed list hosts start the screen for a result with request code
                                // 13; every other host starts it plainly.
                                if (context2 instanceof BaseFeedListActivity) {
                                    context2.startActivityForResult(intent, 13);
                                } else {
                                    context2.startActivity(intent);
                                }
                            } else {
                                intent = new Intent(context2, ShareScreen.class);
                                intent.putExtra("FILTER_STRING", tagName);
                                if (context2 instanceof BaseFeedListActivity) {
                                    context2.startActivityForResult(intent, 13);
                                } else {
                                    context2.startActivity(intent);
                                }
                            }
                        } else {
                            // Any tag not matched above opens ShareScreen with the tag as its
                            // filter, using the same for-result rule.
                            intent = new Intent(context2, ShareScreen.class);
                            intent.putExtra("FILTER_STRING", tagName);
                            if (context2 instanceof BaseFeedListActivity) {
                                context2.startActivityForResult(intent, 13);
                            } else {
                                context2.startActivity(intent);
                            }
                        }
                    }
                } else if (id == R.id.cancel_btn) {
                    if (context2 instanceof OnComposeActionTouch) {
                        ((OnComposeActionTouch) context2).showComposeBtn();
                    }
                } else if (id == R.id.compose_screen_layout || id == R.id.compose_item_container) {
                    dialog.dismiss();
                    if (context2 instanceof OnComposeActionTouch) {
                        ((OnComposeActionTouch) context2).showComposeBtn();
                    }
                    return;
                } else {
                    // Clicks on any other view id are ignored and leave the dialog open.
                    return;
                }
                // Reached only from the compose-item and cancel branches.
                dialog.dismiss();
                return;
        }
    }
}
