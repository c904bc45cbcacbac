/*
 * Shows a searchable list of conversations in a RecyclerView, one row per MConversation with its
 * name, a last-message preview, a send-status icon, time, unread and mute markers and a profile
 * photo. Two lists are kept: chatList is what the rows bind and count, while searchChatList is the
 * full snapshot copied in init and setData. ChatsFilter reads searchChatList, swaps its result
 * into chatList and calls notifyDataSetChanged, so each search starts from the full set rather
 * than from the previous result. Every row stores its conversation as the view tag and shares one
 * click listener.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.SingleUserConversation
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.FontDrawable
import java.util.Vector
import ms.imfusion.collection.MModelVector
import ms.imfusion.model.MConversation
import ms.imfusion.model.MMessage

/**
 * parentActivity is the context for inflation, resources, preferences and placeholders. chatList
 * is replaced wholesale by the filter and by setData, so it must not be treated as a stable
 * reference.
 */
class SearchChatAdapter(val parentActivity: MAChatListView, var chatList: Vector<MConversation>, val onClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Separate Vector holding the unfiltered conversations; copying elements into it means
     * replacing chatList later leaves this snapshot intact for the next search.
     */
    var searchChatList: Vector<MConversation> = Vector()
    var muteDrawable: Drawable? = null
    /**
     * The setter is exposed to Java as setFilter; the value is normally created lazily by
     * getFilter below and then reused.
     */
    @set:JvmName("setFilter")
    var chatsFilter: ChatsFilter? = null

    init {
        // Clearing first makes the copy an exact mirror of chatList's current elements.
        searchChatList.clear()
        searchChatList.addAll(chatList)
        // Glyph drawable drawn with the branding font, tinted black_dark at 18dp.
        muteDrawable = FontDrawable.Builder(parentActivity, '\uf1f6', Utility.getBrandingFont(parentActivity))
                .setColor(ContextCompat.getColor(parentActivity, R.color.black_dark)).setSizeDp(18).build()
    }

    /**
     * Caches the row's child views once per inflated row so binding doesn't repeat findViewById.
     */
    class ChatViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var presenceImage: ImageView? = null
        var name: TextView? = null
        var name1: TextView? = null
        var newtxt: TextView? = null
        var message: TextView? = null
        var profileImage: SimpleDraweeView? = null
        var time: TextView? = null
        var ackImage: ImageView? = null
        var presenceBottomImg: ImageView? = null
        var muteImage: ImageView? = null
        var pushImage: TextView? = null
        var divider: ImageView? = null
        var importantTxt: TextView? = null

        init {
            name = v.findViewById<View>(R.id.name_txt) as TextView
            name1 = v.findViewById<View>(R.id.name1_txt) as TextView
            newtxt = v.findViewById<View>(R.id.name_new_txt) as TextView
            message = v.findViewById<View>(R.id.msg_txt) as TextView
            profileImage = v.findViewById<View>(R.id.profile_img) as SimpleDraweeView
            time = v.findViewById<View>(R.id.msg_time_txt) as TextView
            ackImage = v.findViewById<View>(R.id.ack_img) as ImageView
            presenceBottomImg = v.findViewById<View>(R.id.presence_bottom_imageview) as ImageView
            muteImage = v.findViewById<View>(R.id.mute_img) as ImageView
            // These three use nullable casts, so a missing id yields null here instead of a cast
            // exception.
            pushImage = v.findViewById<View>(R.id.push_img) as TextView?
            divider = v.findViewById<View>(R.id.important_divider) as ImageView?
            importantTxt = v.findViewById<View>(R.id.important_txt) as TextView?

            MAThemeUtil.setViewBackgroundThemeColor(pushImage!!)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; every view type gets the
     * same ChatViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        val layouInflater = LayoutInflater.from(parentActivity)
        (layouInflater.inflate(R.layout.chat_exp_list_child_item, parent, false)).also { holder = ChatViewHolder(it) }
        return holder!!
    }

    /**
     * Counts the filtered list, so the row count follows the last published filter result.
     */
    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * Rows are recycled, so almost every branch below sets visibility, icon and tint both ways; a
     * branch that sets only one side can leave a previous row's state on screen.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatViewHolder) {
            val singleChat = chatList[position]
            holder.name!!.text = singleChat?.name
            holder.name1!!.text = singleChat?.name
            val lastMsg: MMessage
            var profileUser: EngageUser? = null
            // Without a last message the preview and ack icon are hidden (else branch at the end
            // of this block).
            if (singleChat?.lastMessage != null) {
                lastMsg = singleChat.lastMessage
                var lastMsgText: String? = Utility.decodeTags(lastMsg.toString())

                holder.message!!.visibility = View.VISIBLE
                // Without message text, show the attachment name instead
                if (lastMsgText == null || lastMsgText.trim { it <= ' ' }.isEmpty()) {
                    // The attachment name replaces an empty text only when the message needs no
                    // acknowledgement (messageAckType 0) or has already been acknowledged by me;
                    // otherwise the decoded text is kept. Example: messageAckType 1 with
                    // haveIAcked false keeps the decoded toString().
                    if (lastMsg.fileName != null) {
                        if (lastMsg.messageAckType != 0 && lastMsg.haveIAcked || lastMsg.messageAckType == 0) {
                            lastMsgText = lastMsg.fileName
                        } else {
                            lastMsgText = Utility.decodeTags(lastMsg.toString())
                        }
                    }
                }

                // GIF message
                if (lastMsg.subType.toInt() == 20) {
                    lastMsgText = parentActivity.getString(R.string.str_sent_gif)
                }
                // When Engage.autoDestruct is set, no preview or ack icon is shown; the row shows
                // a grey "tap to chat" string instead.
                if (!Engage.autoDestruct) {
                    if (singleChat.isGroup) {
                        // Group previews are prefixed with the sender's first word in bold.
                        val seperationString = singleChat.lastMessage!!.fromUserName
                        var fName: String? = Utility.decodeTags(seperationString)

                        // A literal "null" name is treated like a missing one, so the preview is
                        // shown without a prefix.
                        if (fName == null || fName == "null")
                            fName = ""
                        if (fName.length > 0) {
                            // Example: fromUserName "Ana Lopez" gives fName "Ana" and the preview
                            // "Ana: hello", with bold over indices 0 to 3, so the colon and space
                            // stay normal.
                            val pos = fName.indexOf(" ", 0)
                            if (pos != -1) {
                                fName = fName.substring(0, fName.indexOf(" ", 0))
                            }

                            // If building the spans throws, for example because lastMsgText is
                            // null, the catch renders the same layout as HTML with a bold name and
                            // grey text.
                            try {
                                val builder = SpannableStringBuilder()
                                val spanUserName = SpannableString("$fName: ")
                                spanUserName.setSpan(StyleSpan(Typeface.BOLD), 0, fName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                builder.append(spanUserName)
                                var mess: SpannableString? = null
                                mess = SpannableString(lastMsgText)
                                val normalStyle = StyleSpan(Typeface.NORMAL)
                                mess!!.setSpan(normalStyle, 0, lastMsgText!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                builder.append(mess)
                                holder.message!!.text = builder
                            } catch (e: Exception) {
                                holder.message!!.text = KUtility.fromHtml("<b>$fName</b>: <font color='" + ContextCompat.getColor(parentActivity, R.color.grey) + "'>" + lastMsgText + "</font>")

                            }
                        } else {
                            holder.message!!.text = lastMsgText
                        }
                    } else {
                        holder.message!!.text = lastMsgText
                    }

                    // Send-status icon for outgoing one-to-one messages: shown only when the
                    // preview is not blank, the chat is not a group, the sender equals
                    // Engage.felixId and the message type is not 1. Top padding is 12 by default
                    // and 5 for the red important icon.
                    if (lastMsgText != null && lastMsgText.trim { it <= ' ' }.isNotEmpty() && !singleChat.isGroup
                            && singleChat.lastMessage?.sender != null && singleChat.lastMessage?.sender == Engage.felixId
                            && singleChat.lastMessage?.type?.toInt() != 1) {
                        holder.ackImage!!.visibility = View.VISIBLE
                        holder.ackImage!!.setPadding(2, 12, 2, 0)

                        // Status 3 shows delivered, 2 shows sent, 1 shows small_retry_icon and any
                        // other value shows sending. For 3 and 2, messageAckType 1 swaps in
                        // important_white tinted red. The tint is cleared on the plain icons so a
                        // recycled red row doesn't tint them.
                        if (singleChat.lastMessage?.ackStatus == 3) {
                            if (singleChat.lastMessage?.messageAckType == 1 && singleChat.lastMessage?.sender == Engage.felixId) {
                                holder.ackImage!!.setPadding(2, 5, 2, 0)
                                holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.important_white))
                                holder.ackImage!!.setColorFilter(ContextCompat.getColor(parentActivity, R.color.red))
                            } else {
                                holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.delivered))
                                holder.ackImage!!.colorFilter = null
                            }
                        } else if (singleChat.lastMessage?.ackStatus == 2) {
                            if (singleChat.lastMessage?.messageAckType == 1 && singleChat.lastMessage?.sender == Engage.felixId) {
                                holder.ackImage!!.setPadding(2, 5, 2, 0)
                                holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.important_white))
                                holder.ackImage!!.setColorFilter(ContextCompat.getColor(parentActivity, R.color.red))
                            } else {
                                holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.sent))
                                holder.ackImage!!.colorFilter = null
                            }
                        } else if (singleChat.lastMessage?.ackStatus == 1) {
                            holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.small_retry_icon))
                            holder.ackImage!!.colorFilter = null
                        } else {
                            holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.sending))
                            holder.ackImage!!.colorFilter = null
                        }
                    } else {
                        // Other rows, such as group chats, hide the icon unless status is 3 or 2
                        // with messageAckType 1 from Engage.felixId, which still shows the red
                        // important icon.
                        if ((singleChat.lastMessage?.ackStatus == 3)) {
                            if (singleChat.lastMessage?.messageAckType == 1 && singleChat.lastMessage?.sender == Engage.felixId) {
                                holder.ackImage!!.visibility = View.VISIBLE
                                holder.ackImage!!.setPadding(2, 5, 2, 0)
                                holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.important_white))
                                holder.ackImage!!.setColorFilter(ContextCompat.getColor(parentActivity, R.color.red))
                            } else {
                                holder.ackImage!!.visibility = View.GONE
                                holder.ackImage!!.colorFilter = null
                            }
                        } else if (singleChat.lastMessage?.ackStatus == 2) {
                            if (singleChat.lastMessage?.messageAckType == 1 && singleChat.lastMessage?.sender == Engage.felixId) {
                                holder.ackImage!!.visibility = View.VISIBLE
                                holder.ackImage!!.setPadding(2, 5, 2, 0)
                                holder.ackImage!!.setImageDrawable(ContextCompat.getDrawable(parentActivity, R.drawable.important_white))
                                holder.ackImage!!.setColorFilter(ContextCompat.getColor(parentActivity, R.color.red))
                            } else {
                                holder.ackImage!!.visibility = View.GONE
                                holder.ackImage!!.colorFilter = null
                            }
                        } else {
                            holder.ackImage!!.visibility = View.GONE
                            holder.ackImage!!.colorFilter = null
                        }
                    }
                } else {
                    holder.message!!.text = KUtility.fromHtml("<font color='" + ContextCompat.getColor(parentActivity, R.color.grey) + "'>" + parentActivity.getString(R.string.str_tap_to_chat) + "</font>")
                    holder.ackImage!!.visibility = View.GONE
                }
            } else {
                holder.message!!.visibility = View.GONE
                holder.ackImage!!.visibility = View.GONE
            }

            // Badges are only evaluated for a non-null conversation; the else branch hides time,
            // unread and mute.
            if (singleChat != null) {
                try {
                    // The new label is shown for groups whose createdAt is not more than seven
                    // weeks old. Padding depends on hasImportantMessage: 15dp left and 16dp top
                    // when set, otherwise 15dp left, 5dp top and 4dp bottom. An exception here is
                    // swallowed and leaves the label as the recycled row had it.
                    if (singleChat.isGroup && !TimeUtility.isMoreThanSevenWeek(singleChat.createdAt)) {
                        if (singleChat.hasImportantMessage == 1) {
                            holder.newtxt!!.visibility = View.VISIBLE
                            holder.newtxt!!.setPadding(UiUtility.dpToPx(parentActivity, 15f), UiUtility.dpToPx(parentActivity, 16f), 0, 0)
                        } else {
                            holder.newtxt!!.visibility = View.VISIBLE
                            holder.newtxt!!.setPadding(UiUtility.dpToPx(parentActivity, 15f), UiUtility.dpToPx(parentActivity, 5f), 0, UiUtility.dpToPx(parentActivity, 4f))
                        }
                    } else {
                        holder.newtxt!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }

                if (singleChat.hasImportantMessage == 1) {
                    holder.importantTxt!!.visibility = View.VISIBLE
                } else {
                    holder.importantTxt!!.visibility = View.GONE
                }

                // A last-activity time of exactly 0 hides the time label; any other value is
                // formatted by TimeUtility.
                if (singleChat.getTimeOfLastActivity().compareTo(0L) != 0) {
                    holder.time!!.visibility = View.VISIBLE

                    holder.time!!.text = TimeUtility.formatActiveAtTime(singleChat.getTimeOfLastActivity(), true)
                } else {
                    holder.time!!.visibility = View.GONE
                }

                // Unread conversations show the badge themed in the holder's init.
                if (singleChat.isUnread) {
                    holder.pushImage!!.visibility = View.VISIBLE
                } else {
                    holder.pushImage!!.visibility = View.GONE
                }

                if (singleChat.isMute) {
                    holder.muteImage!!.visibility = View.VISIBLE
                } else {
                    holder.muteImage!!.visibility = View.GONE
                }
            } else {
                holder.time!!.visibility = View.GONE
                holder.pushImage!!.visibility = View.GONE
                holder.muteImage!!.visibility = View.GONE
            }

            // From here on singleChat is asserted non-null.
            val imageView = holder.profileImage!!
            singleChat!!
            val vPresenceBottomImg = holder.presenceBottomImg!!
            imageView.visibility = View.VISIBLE
            val photoShape = Utility.getPhotoShape(parentActivity)
            // Circular profile photos
            if (photoShape == 2) {
                val hierarchyu = imageView.hierarchy
                val rounding = hierarchyu.roundingParams
                if (rounding != null) {
                    rounding.setRoundAsCircle(true)
                    hierarchyu.roundingParams = rounding
                }
            }

            // Photo selection: a Project takes the group path, and anything else is cast to
            // SingleUserConversation. Uri.EMPTY means no remote image, leaving the placeholder
            // visible.
            var uri: Uri? = null
            var group: Project? = null
            try {
                // Groups never show a presence dot. Their URL is used unless hasDefaultPhoto is
                // set or the URL is null, and every space becomes %20 before parsing, e.g. "a
                // b.png" becomes "a%20b.png".
                if (singleChat is Project) {
                    group = singleChat
                    vPresenceBottomImg.visibility = View.GONE
                    imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromConvName(parentActivity, group))
                    val profileUrl = group.profileImageUrl
                    if (singleChat.hasDefaultPhoto || profileUrl == null)
                        uri = Uri.EMPTY
                    else {
                        uri = Uri.parse(profileUrl.replace(" ".toRegex(), "%20"))
                    }
                    imageView.setImageURI(uri)
                } else {
                    // A conversation that is neither a Project nor a SingleUserConversation throws
                    // here; the catch then finds profileUser and group both null and leaves the
                    // image unchanged.
                    val singleUserConversation = singleChat as SingleUserConversation
                    profileUser = findOtherMemberUser(singleChat)
                    // With a URL present: if the other member is found and is not Engage.felixId,
                    // their name placeholder is used and the URL shown unless the user has a
                    // default photo; if the found member is Engage.felixId, the image is empty
                    // with no new placeholder; if no member is found, the conversation placeholder
                    // and URL are used.
                    if (!singleUserConversation.hasDefaultPhoto) {
                        val profileImageUrl = singleUserConversation.profileImageUrl
                        if (profileImageUrl != null) {
                            if (profileUser != null && profileUser.id != Engage.felixId) {
                                imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(parentActivity, profileUser))
                                if (profileUser.hasDefaultPhoto) {
                                    uri = Uri.EMPTY
                                } else {
                                    uri = Uri.parse(profileImageUrl.replace(" ".toRegex(), "%20"))
                                }
                            } else if (profileUser != null) {
                                uri = Uri.EMPTY
                            } else {
                                val conversationImageUrl = singleUserConversation.profileImageUrl
                                imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromConvName(parentActivity, singleUserConversation))
                                if (conversationImageUrl == null) {
                                    uri = Uri.EMPTY
                                } else {
                                    uri = Uri.parse(conversationImageUrl.replace(" ".toRegex(), "%20"))
                                }
                            }
                            imageView.setImageURI(uri)
                        } else {
                            // With no URL, an image is set only when the conversation has members;
                            // the same user-or-conversation placeholder rule applies.
                            val members = singleChat.members
                            if (members != null && !members.isEmpty()) {
                                if (profileUser != null && profileUser.id != Engage.felixId) {
                                    imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(parentActivity, profileUser))
                                    val profileImage = singleUserConversation.profileImageUrl
                                    if (profileUser.hasDefaultPhoto || profileImage == null) {
                                        uri = Uri.EMPTY
                                    } else {
                                        uri = Uri.parse(profileImage.replace(" ".toRegex(), "%20"))
                                    }
                                } else {
                                    val conversationImageUrl = singleUserConversation.profileImageUrl
                                    imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromConvName(parentActivity, singleUserConversation))
                                    if (conversationImageUrl == null) {
                                        uri = Uri.EMPTY
                                    } else {
                                        uri = Uri.parse(conversationImageUrl.replace(" ".toRegex(), "%20"))
                                    }
                                }

                                imageView.setImageURI(uri)
                            }
                        }
                    } else {
                        // A default photo never loads a URL; the placeholder comes from the other
                        // user if found, else from the conversation name.
                        if (profileUser != null) {
                            imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(parentActivity, profileUser))
                        } else {
                            imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromConvName(parentActivity, singleUserConversation))
                        }
                        uri = Uri.EMPTY
                        imageView.setImageURI(uri)
                    }
                    // The presence dot is set only for one-to-one chats whose other member was
                    // resolved.
                    if (profileUser != null)
                        setPresenceIcon(profileUser, vPresenceBottomImg)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                if (profileUser != null) {
                    imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(parentActivity, profileUser))
                    uri = Uri.EMPTY
                    imageView.setImageURI(uri)
                } else if (group != null) {
                    imageView.hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromConvName(parentActivity, group))
                    uri = Uri.EMPTY
                    imageView.setImageURI(uri)
                }
            }


            // The shared listener reads this tag to know which conversation was tapped.
            holder.itemView.tag = singleChat
            holder.itemView.setOnClickListener(onClickListener)
        }
    }

    /**
     * Scans members in order and takes the first whose user id differs from Engage.felixId, then
     * replaces it with MAColleaguesCache.getColleague for that id. The cache's result is returned
     * even if it is null. Null or empty members give null.
     */
    private fun findOtherMemberUser(chatObj: MConversation): EngageUser? {
        var profileUser: EngageUser? = null
        if (chatObj.members != null && !chatObj.members?.isEmpty()!!) {
            var userExist = 0
            for (i in 0 until chatObj.members!!.size) {
                val member = chatObj.members!![i]
                if (member != null && member.user != null && member.user!!.id != Engage.felixId) {
                    userExist = 1
                    // A member user that is not an EngageUser makes this cast throw; in
                    // onBindViewHolder that lands in its catch.
                    profileUser = member.user as EngageUser
                    break
                }
            }
            if (profileUser != null) {
                profileUser = MAColleaguesCache.getColleague(profileUser.id)
            }
            if (profileUser == null && userExist == 2) {
                profileUser = Engage.myUser
            }
        }
        return profileUser
    }

    /**
     * If the self_presence preference (default "Offline") equals Offline, every row shows the
     * offline bullet whatever the other user's state. Otherwise the icon comes from
     * UiUtility.getPresenceStatusIcon.
     */
    private fun setPresenceIcon(profileUser: EngageUser, presenceImg: ImageView) {
        val pref = PulsePreferencesUtility.get(parentActivity)
        val selfPresence = pref.getString("self_presence", "Offline")
        val otherPresencText = profileUser.presenceStr
        presenceImg.visibility = View.VISIBLE
        if (!selfPresence.equals("Offline", ignoreCase = true)) {
            presenceImg.setImageResource(UiUtility.getPresenceStatusIcon(profileUser))

            // && binds tighter than ||, so this is (non-empty and "On mobile") or "Online on
            // mobile", both case-insensitive. A match also sets profileUser.presence to 3,
            // changing the shared user object.
            if (otherPresencText.isNotEmpty() && otherPresencText.equals("On mobile", ignoreCase = true)
                    || otherPresencText.equals("Online on mobile", ignoreCase = true)) {
                presenceImg.setImageResource(R.drawable.onmobile_bullet)
                profileUser.presence = 3
            }
        } else
            presenceImg.setImageResource(R.drawable.offline_bullet)
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread. oldConstraint and count record the last published search and its result size.
     */
    inner class ChatsFilter : Filter() {
        var oldConstraint: CharSequence = ""
        var count = 0
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {

            // Lowercases with the default locale, which the lint suppression above allows; names
            // are lowercased the same way below.
            val filterString = constraint.toString().toLowerCase()
            val results = FilterResults()

            val filterChatList: Vector<MConversation> = Vector()

            // A blank or whitespace-only constraint returns a copy of the full snapshot.
            if (filterString.trim { it <= ' ' }.isNotEmpty()) {
                if (!searchChatList.isEmpty()) {
                    for (i in searchChatList.indices) {
                        val obj = searchChatList[i]
                        val name = obj.name
                        val s = name?.toLowerCase()
                        // A conversation with a null name is skipped.
                        val words = s?.split(" ")?.toTypedArray() ?: continue
                        for (word in words) {
                            if (word.startsWith(filterString) || word.contains(filterString) || word.equals(filterString, ignoreCase = true)) {
                                filterChatList.add(obj)
                                // Stops at the first matching word so each conversation is added
                                // at most once.
                                break
                            }
                        }
                    }
                }
                results.values = filterChatList
                results.count = filterChatList.size
            } else {
                filterChatList.addAll(searchChatList)
                results.values = filterChatList
                results.count = searchChatList.size
            }
            return results
        }

        /**
         * Swaps the filter's new Vector in as chatList, leaving searchChatList untouched. The list
         * is refreshed even when results carry no values.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            val filterResults = results.values
            if (filterResults != null) {
                chatList = filterResults as Vector<MConversation>
                count = results.count
            }
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    /**
     * Creates the filter on first use and returns the same instance afterwards, so oldConstraint
     * and count persist across searches.
     */
    fun getFilter(): Filter? {
        if (chatsFilter == null) {
            chatsFilter = ChatsFilter()
        }
        return chatsFilter
    }

    /**
     * Replaces both the displayed list and the search snapshot, which clears any active filter
     * result. It does not call notifyDataSetChanged, so the rows update only when a notify happens
     * elsewhere.
     */
    fun setData(newList: MModelVector<MConversation>) {
        chatList = newList
        searchChatList.clear()
        searchChatList.addAll(chatList)
    }

}
