/*
 * Runs the wiki-naming step inside a ShareScreen. The user types a title, picks a project from a
 * suggestion field whose choice is shown as a chip, and sets an icon glyph and color. Almost all
 * state lives on the host activity, reached through parentActivity: the title, selected projects,
 * icon text, color and flags. initUI wires the views and listeners, and onStart refills the title.
 * The header's next button is enabled only while the title is non-empty and at least one project
 * is selected, which enableNextBtn checks.
 */
package com.ms.engage.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.utils.getDp
import com.ms.engage.utils.hide
import com.ms.engage.widget.BaseFragment
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.colorpicker.ColorDialog
import com.ms.engage.widget.colorpicker.ColorUtils

class CreateWikiFragment : BaseFragment(),
        ColorDialog.OnColorSelectedListener {

    companion object {

        const val TAG = "CreateWikiFragment"

        var instance: CreateWikiFragment? = null

        /**
         * Each read builds a new fragment and overwrites instance with it, so two reads give two
         * different fragments.
         */
        val `object`: CreateWikiFragment
            get() {
                instance = CreateWikiFragment()
                return instance!!
            }
    }

    /**
     * Resolved on first access through view!!, so it must not be read before the fragment's view
     * exists.
     */
    val autoComplete: AutoCompleteTextView by lazy {
        view!!.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)
    }

    /**
     * Reads selectedProjectIds[0] without a size check, so callers must ensure the list is
     * non-empty, as initUI does. An id found in neither the project cache nor the search list adds
     * no chip and leaves selectedProjects empty.
     */
    fun addProjectChip() {
        // Clears earlier picks so that only the first entry of selectedProjectIds ends up as a
        // chip.
        parentActivity.selectedProjects.clear()
        val autoCompleteTextView = view!!.findViewById<AutoCompleteTextView>(
                R.id.autoCompleteTextView
        )
        autoCompleteTextView.hide()
        if (parentActivity.selectedProjectIds[0].isNotEmpty()) {
            val selectedId = parentActivity.selectedProjectIds[0]
            // Looks in the main project cache first and falls back to the search-result list only
            // when that returns null.
            val temp = MATeamsCache.getProject(
                    selectedId
            ) ?: MATeamsCache.getProjectFromSearchList(selectedId)
            if (temp != null) {
                val mentionModel = MentionModel(
                        temp.name,
                        temp.hasDefaultPhoto,
                        false,
                        temp.profileImageUrl, temp,
                        false, temp.teamHumanMention
                )
                parentActivity.selectedProjects.add(temp)
                // The state update runs after the project is added, so it sees the new selection.
                parentActivity.updateWikiAndMentionState()
                parentActivity.addMentionChip(
                        mentionModel,
                        view!!.findViewById<ChipGroup>(
                                R.id.inputChipGroup
                        )
                )
                parentActivity.isHtmlContent = true
            }
            view!!.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).hide()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.create_wiki_fragment
    }

    override fun initUI() {
        enableLastBtn(false)
        // When partial changes are pending, the project picker is hidden and none of the selector,
        // chip or key listeners below are attached.
        val partialChange = parentActivity.hasPendingChanges2
        if (partialChange) {
            view!!.findViewById<Group>(R.id.projectSelection).hide()
        } else {
            val id = parentActivity.projectId
            if (id != null) {
                // A preset project id goes through onTeamSelected instead of the selectedProjectIds
                // chip path.
                parentActivity.onTeamSelected(id)
            } else {
                val selectedProjectIds = parentActivity.selectedProjectIds
                if (selectedProjectIds.isNotEmpty())
                    addProjectChip()
            }
            val autoCompleteTextView = view!!.findViewById<AutoCompleteTextView>(
                    R.id.autoCompleteTextView
            )
            val chipGroup =
                    view!!.findViewById<ChipGroup>(
                            R.id.inputChipGroup
                    )
            chipGroup.visibility = View.VISIBLE
            val adapter = TeamPeopleSelector(
                    requireContext(), R.layout.mention_item_layout, parentActivity, WikiCreateClickListener.INSTANCE, false, getString(R.string.create_a_wiki)
            )
            // A threshold of 1 opens suggestions after the first typed character.
            autoCompleteTextView.threshold = 1
            autoCompleteTextView.dropDownVerticalOffset = 8.getDp()
            autoCompleteTextView.dropDownWidth = ViewGroup.LayoutParams.MATCH_PARENT
            autoCompleteTextView.setAdapter(adapter)
            val projectId = parentActivity.projectId
            // A preset project id is put into the adapter's selected ids before its list is
            // rebuilt, so the adapter treats that project as already chosen.
            if (projectId != null && projectId.isNotEmpty()) {
                (autoCompleteTextView.adapter as TeamPeopleSelector).selectedUsersIds.add(projectId)
                adapter.updateOriginalList()
            }
            autoCompleteTextView.onItemClickListener =
                    MentionItemClickListener(
                            autoCompleteTextView, this, chipGroup
                    )
            autoCompleteTextView.onFocusChangeListener =
                    CreateWikiAutoCompleteFocusListener(
                            autoCompleteTextView
                    )
            autoCompleteTextView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // Typing into the field disables the chip just before the last child of the group.
                // With three children, index 1 is disabled. A group with exactly one child is
                // skipped.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isNotEmpty()) {
                        val selectedChipCount = chipGroup.childCount
                        if (selectedChipCount != 1) {
                            val isChipEnabled =
                                    (chipGroup.getChildAt(selectedChipCount - 2) as Chip).isEnabled
                            if (isChipEnabled) {
                                parentActivity
                                (chipGroup.getChildAt(selectedChipCount - 2) as Chip).isEnabled = false
                            }
                        }
                    }
                }
            })
            autoCompleteTextView.setOnKeyListener(
                    ChipBackspaceKeyListener(
                            chipGroup, this, autoCompleteTextView
                    )
            )
        }

        // A feedText that contains a space, such as the default "far fa-file-word", is resolved by
        // the utility directly onto the icon view. A single token is resolved to a glyph here
        // first.
        if (parentActivity.feedText.isNotEmpty()) {
            if (parentActivity.feedText.contains(" ")) {
                Utility.getStringResourceByName(
                        requireContext(),
                        parentActivity.feedText, view!!.findViewById<TextAwesome>(R.id.icon)
                )
            } else {
                val glyph = Utility.getStringResourceByName(requireContext(), parentActivity.feedText)
                // The external-link glyph is replaced by the file-word glyph, so that icon is
                // never shown for a wiki.
                if (glyph == getString(R.string.fa_external_link))
                    view!!.findViewById<TextAwesome>(R.id.icon).text =
                            getString(R.string.far_fa_file_word)
                else
                    view!!.findViewById<TextAwesome>(R.id.icon).text = glyph

                if (parentActivity.feedText.startsWith("fa "))
                    view!!.findViewById<TextAwesome>(R.id.icon).setFont("")
                else if (parentActivity.feedText.startsWith("fab")) {
                    view!!.findViewById<TextAwesome>(R.id.icon).setFont("fab")
                } else
                    view!!.findViewById<TextAwesome>(R.id.icon).init()
            }
        } else {
            // With no icon chosen, the default is stored but not drawn here.
            parentActivity.feedText = "far fa-file-word"
        }
        view!!.findViewById<EditText>(R.id.wikiName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                enableNextBtn()
                parentActivity.wikiTitle = s.toString()
                parentActivity.hasTitle = true
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        val colorItems = ColorUtils.extractColorArray(R.array.default_color_choice_values, requireContext())

        // -1 marks the color as unset, and the wiki default color is used in that case.
        if (parentActivity.iconColor == -1) parentActivity.iconColor =
                ContextCompat.getColor(requireContext(), R.color.wiki_default)
        view!!.findViewById<CardView>(R.id.colorIcon).setCardBackgroundColor(parentActivity.iconColor)
        view!!.findViewById<CardView>(R.id.colorIcon).setOnClickListener(ItemClickDispatcher2(this, colorItems, 2))
        view!!.findViewById<TextAwesome>(R.id.icon).setOnClickListener(DialogClickDispatcher3(this, 0))
    }

    /**
     * The header button tagged str_next is dimmed to half opacity when disabled. If the header has
     * no such button, nothing happens.
     */
    fun enableLastBtn(isEnable: Boolean) {
        parentActivity.headerBar.getActionBtnTextByTag(R.string.str_next)?.apply {
            alpha = if (isEnable) 1f else 0.5f
            this.isEnabled = isEnable
        }
    }

    /**
     * Both a non-empty title and at least one selected project are needed. With either missing,
     * the button is disabled.
     */
    fun enableNextBtn() {
        val editText = view!!.findViewById<EditText>(R.id.wikiName)
        if (editText.text.isNotEmpty() && parentActivity.selectedProjects.isNotEmpty()) {
            enableLastBtn(true)
        } else {
            enableLastBtn(false)
        }
    }

    /**
     * The cast only succeeds after initUI took the non-partial branch and installed the
     * TeamPeopleSelector.
     */
    val adapter: TeamPeopleSelector
        get() {
            val autoCompleteTextView = view!!.findViewById<AutoCompleteTextView>(
                    R.id.autoCompleteTextView
            )
            return autoCompleteTextView.adapter as TeamPeopleSelector
        }

    /**
     * The tag is ignored, so every color dialog result updates the same stored color and card.
     */
    override fun onColorSelected(newColor: Int, tag: String?) {
        parentActivity.iconColor = newColor
        view!!.findViewById<CardView>(R.id.colorIcon).setCardBackgroundColor(parentActivity.iconColor)
    }

    override fun onStart() {
        super.onStart()
        // In edit mode with an existing post, the button state is checked right away instead of
        // waiting for typing.
        if (parentActivity.isEditMode3 && parentActivity.postId != null)
            enableNextBtn()
        val post = parentActivity.post
        // Once initUI's watcher is attached, this setText runs it. That copies the text into
        // wikiTitle, sets hasTitle and re-evaluates the next button.
        view!!.findViewById<EditText>(R.id.wikiName).setText(if (post != null) post.name else parentActivity.wikiTitle)
    }

    /**
     * The cast fails if the fragment is detached or hosted by an activity other than ShareScreen.
     */
    val parentActivity: ShareScreen
        get() = activity as ShareScreen
}
