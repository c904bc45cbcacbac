package com.ms.engage.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSource;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.exoplyer2.EventLogger;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;

/**
 * Adapter for the message list. It also implements download, upload, image, player and HTTP
 * callbacks, and binds each EngageMMessage into one shared row layout.
 */
public class MessageListAdapter extends BaseAdapter implements IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

    /**
     * Acknowledgement mode of the conversation, checked against "A" and "U" while messages are being selected.
     */
    private String ackMode = "";

    /**
     * View id of the bubble variant picked for the row being bound, not a layout resource; it is
     * only meaningful during the current getView call.
     */
    protected int currentInflatedLayout = 0;
    // Indicates if messages are currently in selection mode
    boolean selectionMode = false;
    private LayoutTransition layoutTransition;
    ListView listView;

    EngageMMessage currentMessage;

    /**
     * Must be non-null whenever selectionMode is true, because every bind and click checks
     * membership in it.
     */
    ArrayList<EngageMMessage> selectedMessages;

    protected MConversation chat;

    EngageMMessage playingMessage;
    private EventLogger eventLogger;
    private DataSource.Factory dataSourceFactory;

    /**
     * Context in which the adapter should be used.
     */
    protected Context context;

    /**
     * Layouts to be used in the list.
     */
    protected int[] layouts;

    /**
     * Layout inflater which is used to inflate the row views.
     */
    protected LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The single layout holds all four variants (left, right, integration, system); every
        // branch must set each one's visibility because convertView may still show a variant from
        // another message.
        View vi = convertView;
        if (vi == null) {
            // Only layouts[0] is used, inflated without a parent; the ListView supplies row layout
            // params, and this method also sets them itself.
            vi = inflater.inflate(layouts[0], null);
        }
        // type 1 is a system message, subtype 17 an integration message
        if (getItem(position).type != 1) {
            // Own messages go to the right bubble; when Engage.myUser is null every non-system
            // message is shown on the left.
            if (Engage.myUser != null && TextUtils.equals(getItem(position).sender, Engage.felixId)) {
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                vi.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                vi.findViewById(R.id.right_chat_bubble).setVisibility(View.VISIBLE);
                currentInflatedLayout = R.id.right_chat_bubble;
            } else {
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                vi.findViewById(R.id.left_chat_bubble).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                currentInflatedLayout = R.id.left_chat_bubble;
            }
        } else {
            if (getItem(position).subType == 17) {
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
                currentInflatedLayout = R.id.chat_bubble_integration;
            } else {
                vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
                currentInflatedLayout = R.id.chat_system_msg_info_main;
            }
            vi.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
        }

        // A deleted message still needs a view at its position, so the row is shrunk to 1px,
        // hidden and returned early; none of the binding below runs for it.
        if (getItem(position).isDeleted) {
            vi.findViewById(R.id.chat_system_msg_info_main).setVisibility(View.GONE);
            vi.findViewById(R.id.chat_bubble_integration).setVisibility(View.GONE);
            vi.findViewById(R.id.left_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.right_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.main_chat_bubble).setVisibility(View.GONE);
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 0, 0, 0);
            vi.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            vi.setVisibility(View.GONE);
            return vi;
        } else {
            // Recycled views may come from a deleted row, so visibility and WRAP_CONTENT height
            // must be restored here, or the row would stay 1px tall and invisible.
            vi.setVisibility(View.VISIBLE);
            vi.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        vi.findViewById(R.id.main_chat_bubble).setVisibility(View.VISIBLE);
        if (currentInflatedLayout == R.id.left_chat_bubble) {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 5, 0, 5);
        } else if (currentInflatedLayout == R.id.right_chat_bubble) {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 2, 0, 2);
        }

        if (currentInflatedLayout == R.id.chat_bubble_integration) {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 5, 0, 5);
        } else {
            vi.findViewById(R.id.main_chat_bubble).setPadding(0, 0, 0, 0);
        }
        ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
        ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);

        final EngageMMessage currentMessage11 = getItem(position);
            if (selectionMode) {
                // Mode "A": only admins or the chat creator get checkboxes. chat is dereferenced
                // whenever Engage.isAdmin is false, so it must be set before selection mode
                // starts.
                if (ackMode.equals("A") && (Engage.isAdmin
                        || (null != chat.creatorID && chat.creatorID.equals(Engage.felixId)))) {

                    // Only messages with ackStatus 1, 2 or 3 get a checkbox; all others have both
                    // checkboxes hidden.
                    if (currentMessage11.ackStatus == 2 || currentMessage11.ackStatus == 3 || currentMessage11.ackStatus == 1) {
                        layoutTransition = new LayoutTransition();
                        layoutTransition.setDuration(LayoutTransition.APPEARING, 300);
                        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
                        // The appearing animation is attached only while the checkbox is still
                        // GONE, so it plays once on entering selection mode and not on every
                        // rebind; right bubbles are never animated.
                        if (currentInflatedLayout != R.id.right_chat_bubble &&
                                ((currentInflatedLayout == R.id.left_chat_bubble
                                        || currentInflatedLayout == R.id.chat_bubble_integration
                                        || currentInflatedLayout == R.id.chat_bubble_integration)
                                        && vi.findViewById(
                                        R.id.checkMostOuter).getVisibility()
                                        == View.GONE || (currentInflatedLayout == R.id.chat_system_msg_info_main && vi.findViewById(
                                R.id.chat_system_msg_info_main).findViewById(
                                R.id.system_check).getVisibility() == View.GONE))) {
                            ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(
                                    layoutTransition);
                            ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(
                                    layoutTransition);
                        } else {
                            ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                            ((ViewGroup) vi.findViewById(
                                    R.id.chat_system_msg_info_main)).setLayoutTransition(
                                    null);
                        }
                        CheckBox newCheckBox;
                        // System messages (type 1 other than subtype 17) use the checkbox inside
                        // the system layout, all others use checkMostOuter; the other one is
                        // hidden so a row shows at most one.
                        if (currentMessage11.type == 1 && (currentMessage11.subType != 17)) {
                            newCheckBox = vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check);
                            newCheckBox.setVisibility(View.VISIBLE);
                            vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                            if (!selectedMessages.contains(currentMessage11)) {
                                newCheckBox.setChecked(false);
                            } else {
                                newCheckBox.setChecked(true);
                            }
                        } else {
                            newCheckBox = vi.findViewById(R.id.checkMostOuter);

                            vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check).setVisibility(View.GONE);
                            newCheckBox.setVisibility(View.VISIBLE);
                            if (!selectedMessages.contains(currentMessage11)) {
                                newCheckBox.setChecked(false);
                            } else {
                                newCheckBox.setChecked(true);
                            }
                        }
                        // The listener below uses the captured currentMessage11 and does not read
                        // this tag.
                        newCheckBox.setTag(currentMessage11.id);
                        newCheckBox.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (selectedMessages.contains(
                                        currentMessage11)) {
                                    selectedMessages.remove(currentMessage11);
                                } else {
                                    // New selections go to the front, so selectedMessages is
                                    // newest first; notifyDataSetChanged then rebinds every row
                                    // and checkbox states are derived from the list again.
                                    selectedMessages.add(0, currentMessage11);
                                }
                                ((MessageListActivity) context).showText4ActionMember(selectedMessages);
                                notifyDataSetChanged();
                            }

                        });
                    } else {
                        vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                R.id.system_check).setVisibility(View.GONE);
                        vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                    }
                } else if (ackMode.equals("U")) {
                    if (currentMessage11.ackStatus == 2 || currentMessage11.ackStatus == 3 || currentMessage11.ackStatus == 1) {
                        // Mode "U": admins or the creator in a group chat, or the sender of the
                        // message in any chat. sender is dereferenced when the group condition
                        // fails, so it must be non-null then.
                        if ((chat.isGroup
                                && (Engage.isAdmin
                                || (null != chat.creatorID && chat.creatorID.equals(Engage.felixId))))
                                || (currentMessage11.sender.equals(
                                Engage.felixId) || (currentMessage11.sender.equals(Engage.felixId)))) {

                            layoutTransition = new LayoutTransition();
                            layoutTransition.setDuration(LayoutTransition.APPEARING, 300);
                            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
                            if (currentInflatedLayout != R.id.right_chat_bubble &&
                                    ((currentInflatedLayout == R.id.left_chat_bubble
                                            || currentInflatedLayout == R.id.chat_bubble_integration)
                                            && vi.findViewById(R.id.checkMostOuter).getVisibility()
                                            == View.GONE || (currentInflatedLayout == R.id.chat_system_msg_info_main
                                            && vi.findViewById(R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility()
                                            == View.GONE))) {
                                ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(
                                        layoutTransition);
                                ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(
                                        layoutTransition);
                            } else {
                                ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                                ((ViewGroup) vi.findViewById(
                                        R.id.chat_system_msg_info_main)).setLayoutTransition(
                                        null);
                            }
                            CheckBox newCheckBox;
                            if (currentMessage11.type == 1
                                    && (currentMessage11.subType != 17)) {
                                newCheckBox = vi.findViewById(
                                        R.id.chat_system_msg_info_main).findViewById(
                                        R.id.system_check);

                                newCheckBox.setVisibility(View.VISIBLE);
                                vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);

                                if (!selectedMessages.contains(currentMessage11)) {
                                    newCheckBox.setChecked(false);
                                } else {
                                    newCheckBox.setChecked(true);
                                }
                            } else {
                                newCheckBox = vi.findViewById(R.id.checkMostOuter);

                                vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                        R.id.system_check).setVisibility(View.GONE);
                                newCheckBox.setVisibility(View.VISIBLE);
                                if (!selectedMessages.contains(currentMessage11)) {
                                    newCheckBox.setChecked(false);
                                } else {
                                    newCheckBox.setChecked(true);
                                }
                            }
                            // The click listener below reads the message back from this tag, so it
                            // must be the EngageMMessage itself and not its id.
                            newCheckBox.setTag(currentMessage11);

                            newCheckBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EngageMMessage message = (EngageMMessage) v.getTag();
                                    if (selectedMessages.contains(message)) {
                                        selectedMessages.remove(message);
                                    } else {
                                        selectedMessages.add(0, message);
                                    }
                                    ((MessageListActivity) context).showText4ActionMember(selectedMessages);
                                    notifyDataSetChanged();
                                }
                            });
                        } else {
                            vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check).setVisibility(View.GONE);
                            vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                        }
                    } else {
                        vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                R.id.system_check).setVisibility(View.GONE);
                        vi.findViewById(R.id.checkMostOuter).setVisibility(View.GONE);
                    }
                } else {
                    CheckBox checkBoxSystem = vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                            R.id.system_check);
                    checkBoxSystem.setVisibility(View.GONE);

                    CheckBox checkbox = vi.findViewById(R.id.checkMostOuter);
                    checkbox.setVisibility(View.GONE);
                }
            }
            else {
                // Leaving selection mode: the disappearing transition is considered only for rows
                // whose checkbox is still visible.
                layoutTransition = new LayoutTransition();
                layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 300);
                layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

                if (currentInflatedLayout != R.id.right_chat_bubble &&
                        ((currentInflatedLayout == R.id.left_chat_bubble || currentInflatedLayout == R.id.chat_bubble_integration
                                || currentInflatedLayout == R.id.chat_bubble_integration) && vi.findViewById(
                                R.id.checkMostOuter).getVisibility() == View.VISIBLE
                        || (currentInflatedLayout == R.id.chat_system_msg_info_main && vi.findViewById(
                        R.id.chat_system_msg_info_main).findViewById(R.id.system_check).getVisibility()
                        == View.VISIBLE))) {
                    ((ViewGroup) vi.findViewById(
                            R.id.main_chat_bubble)).setLayoutTransition(layoutTransition);
                    ((ViewGroup) vi.findViewById(
                            R.id.chat_system_msg_info_main)).setLayoutTransition(layoutTransition);
                } else {
                    ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                    ((ViewGroup) vi.findViewById(
                            R.id.chat_system_msg_info_main)).setLayoutTransition(null);
                }
                CheckBox checkBoxSystem = vi.findViewById(R.id.chat_system_msg_info_main).findViewById(
                        R.id.system_check);
                checkBoxSystem.setVisibility(View.GONE);

                CheckBox checkbox = vi.findViewById(R.id.checkMostOuter);
                checkbox.setVisibility(View.GONE);

                ((ViewGroup) vi.findViewById(R.id.main_chat_bubble)).setLayoutTransition(null);
                ((ViewGroup) vi.findViewById(R.id.chat_system_msg_info_main)).setLayoutTransition(null);

                // The ListView itself gets no transition, so only views inside a row are affected.
                listView.setLayoutTransition(null);
                layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {

                    @Override
                    public void startTransition(LayoutTransition transition,
                                                ViewGroup container, View view,
                                                int transitionType) {
                        view.setDrawingCacheEnabled(true);
                    }

                    @Override
                    public void endTransition(LayoutTransition transition,
                                              ViewGroup container, View view,
                                              int transitionType) {
                        // Once a transition ends on main_chat_bubble it is detached, so later
                        // rebinds of this recycled row do not animate.
                        if (container.getId() == R.id.main_chat_bubble) {
                            container.setLayoutTransition(null);
                        }
                    }

                });
            }

        // The local copy is needed because currentInflatedLayout is a shared field that every
        // getView call overwrites.
        final View inflatedLayout = vi.findViewById(currentInflatedLayout);
        final int layoutID = currentInflatedLayout;

        // currentSender stays null when the message has no sender or the sender is not in the
        // colleague cache.
        EngageUser currentSender = null;
        if (currentMessage11.sender != null) {
            if (currentMessage11.sender.equals(Engage.felixId)) {
                currentSender = Engage.myUser;
            } else {
                currentSender = MAColleaguesCache.getInstance().getColleague(currentMessage11.sender);
            }
        }
        if (layoutID == R.id.left_chat_bubble) {
            inflatedLayout.findViewById(R.id.left_bubble_inner_layout).setTag(currentMessage11);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.left_bubble_inner_layout));

            SimpleDraweeView iconProfile = inflatedLayout.findViewById(R.id.profile_image);
            iconProfile.setVisibility(View.VISIBLE);
            Uri uri;
            if (currentSender != null) {
                iconProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, currentSender));
                if (currentSender.hasDefaultPhoto) {
                    // With an empty Uri no image is fetched and the initials placeholder set above
                    // stays visible.
                    uri = Uri.EMPTY;
                } else if (currentSender.imageUrl != null) {
                    // Only spaces are encoded before parsing, e.g. "my photo.png" becomes
                    // "my%20photo.png"; other characters are left unchanged.
                    String imagePath = currentSender.imageUrl.replaceAll(" ", "%20");
                    uri = Uri.parse(imagePath);
                } else {
                    uri = Uri.EMPTY;
                }
            } else {
                // An unknown sender is added to the colleague cache from the message's own sender
                // id and name, so getColleague finds it when later rows are bound.
                EngageUser tempUser = new EngageUser(currentMessage11.sender, currentMessage11.fromUserName);
                MAColleaguesCache.getInstance().addColleaguetoMaster(tempUser);
                iconProfile.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserNameChat(context, tempUser));
                if (currentMessage11.senderImageUrl != null && !Utility.isDefaultPhoto(currentMessage11.senderImageUrl)) {
                    // The encoded URL is written back into the message; repeating this on a rebind
                    // changes nothing because no spaces remain.
                    currentMessage11.senderImageUrl = currentMessage11.senderImageUrl.replaceAll(" ", "%20");
                    uri = Uri.parse(currentMessage11.senderImageUrl);
                } else {
                    uri = Uri.EMPTY;
                }
            }
            iconProfile.setImageURI(uri);
            bindMessageBubble(inflatedLayout, currentMessage11, currentSender, layoutID, position);
            bindAckStatus(currentMessage11, inflatedLayout, position, layoutID);
        } else if (layoutID == R.id.right_chat_bubble) {
            inflatedLayout.findViewById(R.id.right_bubble_main_layout).setTag(currentMessage11);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.right_bubble_main_layout));

            bindMessageBubble(inflatedLayout, currentMessage11, currentSender, layoutID, position);

            bindAckStatus(currentMessage11, inflatedLayout, position, layoutID);

        } else if (layoutID == R.id.chat_bubble_integration) {
            inflatedLayout.findViewById(R.id.chat_bubble_integration).setTag(currentMessage11);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.chat_bubble_integration));

            // The replace targets the two characters backslash and n, not a real newline, because
            // Html.fromHtml would collapse line breaks; "Line1\nLine2" becomes "Line1<br>Line2".
            String messageString = currentMessage11.toString();
            messageString = messageString.replace("\\n", "<br>");
            ((TextView) inflatedLayout.findViewById(R.id.msg_txt)).setText(Html.fromHtml(messageString));
            setMessageTime(inflatedLayout, currentMessage11.dateTime);

                setSenderName(inflatedLayout, currentMessage11);
                SimpleDraweeView iconProfile = inflatedLayout.findViewById(
                        R.id.profile_image);
                // When getPhotoShape returns 2 the avatar is drawn as a circle, but only if the
                // hierarchy already has rounding params to change.
                if (Utility.getPhotoShape(context) == 2) {
                    RoundingParams roundingParams = iconProfile.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        iconProfile.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                iconProfile.setVisibility(View.VISIBLE);
                BitmapDrawable systemPlaceHolderDrawable = new BitmapDrawable(context.getResources(), Cache.getSystemPlaceHolder(context));

                Uri uri;
                if (currentMessage11.integrationMessage != null && currentMessage11.integrationMessage.externalUrl != null
                        && currentMessage11.integrationMessage.externalUrl.length() != 0) {
                    // The encoded external URL is stored back on the integration message, as with
                    // the sender image URL.
                    currentMessage11.integrationMessage.externalUrl = currentMessage11.integrationMessage.externalUrl.replaceAll(" ", "%20");
                    iconProfile.getHierarchy().setPlaceholderImage(systemPlaceHolderDrawable);
                    uri = Uri.parse(currentMessage11.integrationMessage.externalUrl);

                } else {
                    iconProfile.getHierarchy().setPlaceholderImage(systemPlaceHolderDrawable);
                    uri = Uri.EMPTY;
                }

                iconProfile.setImageURI(uri);
                // The arrow and the tap handlers appear only when integrationUrl is non-empty;
                // outside selection mode a tap only shows a toast.
                if (currentMessage11.integrationMessage != null && currentMessage11.integrationMessage.integrationUrl != null
                        && currentMessage11.integrationMessage.integrationUrl.length() != 0) {
                    inflatedLayout.findViewById(R.id.arrow_img).setVisibility(View.VISIBLE);
                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setTag(currentMessage11);
                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setOnClickListener(v -> {
                        if (!selectionMode) {
                            Utility.showToast(context.getString(R.string.err_all_specific_defaultbrowser), Toast.LENGTH_SHORT);
                        }

                    });
                    inflatedLayout.findViewById(R.id.msg_txt).setTag(currentMessage11);

                    inflatedLayout.findViewById(R.id.msg_txt).setOnClickListener(v -> {
                        if (!selectionMode) {
                            Utility.showToast(context.getString(R.string.err_all_specific_defaultbrowser), Toast.LENGTH_SHORT);
                        }
                    });

                    // Long click on the message text of an integration bubble
                    inflatedLayout.findViewById(R.id.msg_txt).setOnLongClickListener(view -> {
                        // In selection mode the click listener is removed so the tap is left to
                        // row selection; otherwise the long-click listener removes itself. Either
                        // removal lasts until the next bind installs the listeners again.
                        if (selectionMode)
                            view.setOnClickListener(null);
                        else
                            view.setOnLongClickListener(null);

                        // Returning false leaves the long click unconsumed, so default handling
                        // such as the context menu still runs.
                        return false;
                    });

                    // The touch listener returns false, so the event still goes on to click and
                    // long-click handling after the listener swap.
                    inflatedLayout.findViewById(R.id.msg_txt).setOnTouchListener((v, event) -> {
                        if (selectionMode)
                            v.setOnClickListener(null);
                        else
                            v.setOnLongClickListener(null);

                        return false;
                    });

                    // Long click on the rest of an integration bubble
                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setOnLongClickListener(v -> {
                        if (selectionMode)
                            v.setOnClickListener(null);
                        else
                            v.setOnLongClickListener(null);
                        return false;
                    });

                    inflatedLayout.findViewById(R.id.integration_bubble_inner_layout).setOnTouchListener((v, event) -> {
                        if (selectionMode)
                            v.setOnClickListener(null);
                        else
                            v.setOnLongClickListener(null);

                        return false;
                    });


                } else {
                    inflatedLayout.findViewById(R.id.arrow_img).setVisibility(View.GONE);
                    inflatedLayout.setOnClickListener(null);
                }

        } else if (layoutID == R.id.chat_system_msg_info_main) {
            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setTag(currentMessage11);
            ((Activity) context).registerForContextMenu(inflatedLayout.findViewById(R.id.chat_system_msg_info_main));

            String msg_txt = currentMessage11.toString();
            msg_txt = msg_txt.replace("\\n", "<br>");
            ((TextView) inflatedLayout.findViewById(R.id.system_msg_txt)).setText(Html.fromHtml(msg_txt));
            setMessageTime(inflatedLayout, currentMessage11.dateTime);

            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // System messages the user may select in selection mode drop this listener on
                    // long press. Mode "U" here allows one-to-one chats or the user's own
                    // messages, and dereferences chat and sender without a null check.
                    if (selectionMode) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        if (ackMode.equals("A") && (Engage.isAdmin || (chat != null && null != chat.creatorID && chat.creatorID.equals(
                                Engage.felixId)))) {
                            v.setOnLongClickListener(null);
                        }
                        else if (ackMode.equals("U") && (!chat.isGroup || (message.sender.equals(Engage.felixId)))) {
                            v.setOnLongClickListener(null);
                        }
                    }
                    // Returning false keeps the long click unconsumed so the registered context
                    // menu still opens.
                    return false;
                }
            });

            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (selectionMode) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        if (ackMode.equals("A") && (Engage.isAdmin
                                || (chat != null && null != chat.creatorID && chat.creatorID.equals(Engage.felixId)))) {
                            v.setOnTouchListener(null);
                        } else if (ackMode.equals("U")
                                && (!chat.isGroup || (message.sender.equals(Engage.felixId)))) {
                            v.setOnTouchListener(null);
                        }
                    }
                    return false;
                }
            });

            // The first attached file opens only outside selection mode, and only if it already
            // exists locally; fileIdList must be non-null.
            inflatedLayout.findViewById(R.id.chat_system_msg_info_main).setOnClickListener(v -> {
                if (!selectionMode && currentMessage11.fileIdList.size() > 0
                        && Utility.isSpaceFileExists(currentMessage11.fileIdList.get(0).fileId,
                        currentMessage11.fileIdList.get(0).extType)) {
                    Utility.openMediaPlayer(currentMessage11.fileIdList.get(0).extType, currentMessage11.fileIdList.get(0).fileId,
                            currentMessage11.fileIdList.get(0).fileName, ((BaseActivity) context),
                            currentMessage11.fileIdList.get(0).contentType);
                }

            });
        }

        final EngageMMessage currentMessage2 = getItem(position);

        // Outside selection mode the row and right-bubble handlers are cleared so a recycled row
        // does not keep selection behaviour from an earlier bind.
        if (!selectionMode) {
            vi.setOnClickListener(null);
            vi.setClickable(false);
            vi.findViewById(R.id.right_bubble_main_layout).setOnClickListener(
                    null);
            vi.findViewById(R.id.right_bubble_main_layout).setOnTouchListener(
                        null);
                vi.findViewById(R.id.right_bubble_main_layout).setOnLongClickListener(
                        null);

        } else {
            // The row click listener reads the message from this tag, not from the captured
            // variable.
            vi.setTag(currentMessage2);
            vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngageMMessage message = (EngageMMessage) v.getTag();
                        CheckBox checkBox = null;
                        // Same checkbox choice as when the checkboxes were shown: system layout
                        // checkbox for system messages, checkMostOuter otherwise.
                        if (message.type == 1 && (message.subType != 17))
                            checkBox = v.findViewById(R.id.chat_system_msg_info_main).findViewById(
                                    R.id.system_check);
                        else
                            checkBox = v.findViewById(R.id.checkMostOuter);
                        // performClick toggles the box again and runs its click listener, which
                        // changes selectedMessages and rebinds the list; the checked state shown
                        // afterwards comes from that rebind.
                        if (selectedMessages.contains(message)) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                        checkBox.performClick();
                    }
                });

            // The right bubble is registered for a context menu and takes taps itself, so it
            // toggles selection directly, reading the message from the tag set at 399.
            if (layoutID == R.id.right_chat_bubble) {
                vi.findViewById(R.id.right_bubble_main_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EngageMMessage message = (EngageMMessage) v.getTag();
                                if (selectedMessages.contains(message)) {
                                    selectedMessages.remove(message);
                                } else {
                                    selectedMessages.add(0, message);
                                }
                                ((MessageListActivity) context).showText4ActionMember(selectedMessages);
                                notifyDataSetChanged();
                            }
                        });

                vi.findViewById(R.id.right_bubble_main_layout).setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                // Keeps the context menu closed while selecting
                                return selectionMode;
                            }
                        });

                vi.findViewById(R.id.right_bubble_main_layout).setOnTouchListener(
                        new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A cancelled gesture clears the pressed state so the bubble does
                                // not stay highlighted; returning false leaves the event to other
                                // handlers.
                                if (selectionMode && event.getAction() == MotionEvent.ACTION_CANCEL) {
                                    v.setPressed(false);
                                }
                                return false;
                            }
                        });
            }

        }

        return vi;

    }
}
