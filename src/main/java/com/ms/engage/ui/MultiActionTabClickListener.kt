/*
 * Routes a View click to one of fourteen numbered actions plus a fallback, chosen by type, casting
 * target to the class each action needs. Most branches forward the view to a method or static
 * helper on the target. Inline branches open the share screen preset for giving an award, start a
 * new conversation, restyle the team and people tabs on the feed tab configuration screen, and
 * send a two-factor verification code. No state is kept beyond the constructor values. A target of
 * the wrong class makes the cast throw ClassCastException when clicked, and any type outside 0 to
 * 13 treats target as a TwoFactorAuthFragment.
 */
package com.ms.engage.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.feed.setting.FeedTabConfigurationScreen
import com.ms.engage.ui.library.fragment.MySubmissionDetailFragment
import com.ms.engage.ui.post.AlertPostDeliveryModeFragment
import com.ms.engage.ui.status.SetCustomStatusFragment
import com.ms.engage.ui.vault.TwoFactorAuthFragment
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomClearEditText
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.NonSwipeableViewPager
import ms.imfusion.model.MModel

/**
 * Click listener that runs one of several actions on [target], chosen by [type].
 */
class MultiActionTabClickListener(
    val target: Any,
    val type: Int,
) : View.OnClickListener {
     override fun onClick(view: View) {
        when (this.type) {
            0 -> {
                AwardSelectionMemberScreen.onMemberAward(target as AwardSelectionMemberScreen, view)
            }

            // Works like the direct-message branch of MultiActionClickListener4 but uses the award
            // filter string and sets no isDirectMessage extra.
            1 -> {
                (target as ColleagueInfoRecyclerAdapterCard).run {
                    val intent = Intent(parentActivity, ShareScreen::class.java)
                    if (Engage.isGuestUser) {
                        MAToast.makeText(
                            parentActivity,
                            parentActivity.getString(R.string.not_authorized),
                            0
                        )
                    } else {
                        intent.putExtra(
                            "FILTER_STRING",
                            parentActivity.getString(R.string.str_give_an_award)
                        )
                        intent.putExtra("felixId", (colleague as MModel).id)
                        // The new map is installed in Cache before the colleague is added, so the
                        // cached map holds only this colleague, keyed by its id.
                        val selectionMap = HashMap<String, Any?>()
                        Cache.selectionMap = selectionMap
                        selectionMap[(colleague as MModel).id] = colleague
                    }
                    parentActivity.isShareScreenOpened = true
                    parentActivity.markActivityAsPerformed()
                    // The result returns to parentActivity under request code 13.
                    parentActivity.startActivityForResult(intent, 13)
                }
            }

            2 -> {
                MAComposeScreen.onRecordAreaClick(target as MAComposeScreen, view)
            }

            3 -> {
                (target as MANewChatListFragment).apply {
                    // The intent's context comes from MANewChatListFragment._instance rather than
                    // from this fragment, and chatListView launches it.
                    val newConversationIntent = Intent(
                        MANewChatListFragment._instance.get(),
                        MAConversationScreen::class.java
                    )
                    chatListView.startActivity(newConversationIntent)
                }
            }

            4 -> {
                (target as NotificationListFragment).onMarkAsReadClicked(view)
            }

            5 -> {
                PageDetailActivity.onPageFollowClick(target as PageDetailActivity, view)
            }

            6 -> {
                PreferencesFragment.clearCachedWikis(target as PreferencesFragment, view)
            }

            7 -> {
                ProjectDetailsView.onGroupSettingsClick(target as ProjectDetailsView, view)
            }

            8 -> {
                ShareScreen.onAddCoworkerClick(target as ShareScreen, view)
            }

            9 -> {
                ToDoListActivityOld.toggleMenuFromView(target as ToDoListActivityOld, view)
            }

            10 -> {
                (target as FeedTabConfigurationScreen).run {
                    // Marks the people tab as selected: the team button gets the unselected
                    // drawable and the people button the selected one, and then the pager moves to
                    // index 1.
                    val select_team_btn = findViewById<TextView>(R.id.select_team_btn)
                    val select_people_btn = findViewById<TextView>(R.id.select_people_btn)
                    select_team_btn.background = ContextCompat.getDrawable(
                        select_team_btn.context,
                        R.drawable.team_selector_bg_unselected
                    )

                    select_team_btn.setTextColor(
                        ContextCompat.getColor(
                            select_people_btn.context,
                            R.color.compose_tab_selected
                        )
                    )
                    // Both backgrounds must be layer lists with layer1 and layer2, or the
                    // LayerDrawable cast or the setColorFilter call on a missing layer throws.
                    val teamsbutton = select_team_btn.background as LayerDrawable
                    val backgroundTeam = teamsbutton.findDrawableByLayerId(R.id.layer1)
                    // SRC_IN repaints a layer in one solid colour while keeping its shape, and on
                    // the team button the fill takes compose_tab_selected while the border takes
                    // compose_tab_unselected.
                    backgroundTeam.setColorFilter(
                        KUtility.geColorFilter(
                            ContextCompat.getColor(
                                select_team_btn.context,
                                R.color.compose_tab_selected
                            ), BlendModeCompat.SRC_IN
                        )
                    )
                    val backgroundBorderTeam = teamsbutton.findDrawableByLayerId(R.id.layer2)
                    backgroundBorderTeam.setColorFilter(
                        KUtility.geColorFilter(
                            ContextCompat.getColor(
                                select_team_btn.context,
                                R.color.compose_tab_unselected
                            ), BlendModeCompat.SRC_IN
                        )
                    )
                    // The people button gets white text, and both of its layers are tinted
                    // compose_tab_selected.
                    select_people_btn.setTextColor(Color.WHITE)
                    select_people_btn.background = ContextCompat.getDrawable(
                        baseContext,
                        R.drawable.people_selector_bg_selected
                    )
                    val peopleButton = select_people_btn.background as LayerDrawable
                    val backgroundPeople = peopleButton.findDrawableByLayerId(
                        R.id.layer1
                    )
                    backgroundPeople.setColorFilter(
                        KUtility.geColorFilter(
                            ContextCompat.getColor(
                                select_team_btn.context,
                                R.color.compose_tab_selected
                            ), BlendModeCompat.SRC_IN
                        )
                    )
                    val backgroundBorderPeople =
                        peopleButton.findDrawableByLayerId(
                            R.id.layer2
                        )
                    backgroundBorderPeople.setColorFilter(
                        KUtility.geColorFilter(
                            ContextCompat.getColor(
                                select_team_btn.context,
                                R.color.compose_tab_selected
                            ), BlendModeCompat.SRC_IN
                        )
                    )
                    // The pager moves only after both buttons are restyled.
                    findViewById<NonSwipeableViewPager>(R.id.viewpager).setCurrentItem(1)
                    // Some app builds use a dedicated text color for the team tab
                    if (resources.getBoolean(R.bool.isLeapApp)
                        || resources.getBoolean(R.bool.isColgateApp)
                        || resources.getBoolean(R.bool.showComposeTabSelectionWhite)
                    ) {
                        // The first three flags replace the team text colour set above with
                        // ack_done_color, and the fourth uses home_text_color. With none of them
                        // set, the team text stays compose_tab_selected.
                        select_team_btn.setTextColor(
                            ContextCompat.getColor(
                                baseContext,
                                R.color.ack_done_color
                            )
                        )
                    } else if (resources.getBoolean(R.bool.isAlteon)) {
                        select_team_btn.setTextColor(
                            ContextCompat.getColor(
                                baseContext,
                                R.color.home_text_color
                            )
                        )
                    }
                }
            }

            11 -> {
                (target as MySubmissionDetailFragment).onPreviousClick(view)
            }

            12 -> {
                AlertPostDeliveryModeFragment.toggleWebPopup(target as AlertPostDeliveryModeFragment, view)
            }

            13 -> (target as SetCustomStatusFragment).onEmojiButtonClick(view)

            else -> {
                (target as TwoFactorAuthFragment).apply {
                    // The keyboard is hidden and the progress bar shown before the code is sent.
                    Utility.hideKeyboard(activity)
                    requireView().findViewById<ProgressBar>(R.id.progressBar).show()
                    // The code goes as typed, untrimmed, together with
                    // parentActivity.selectedType, and the fragment's activity must be a
                    // BaseActivity or the cast throws.
                    RequestUtility.sendAuthVerifyReq(
                        activity as BaseActivity,
                        requireView().findViewById<CustomClearEditText>(R.id.codeEdit).text.toString(),
                        parentActivity.selectedType
                    )
                }
            }
        }
    }


}
