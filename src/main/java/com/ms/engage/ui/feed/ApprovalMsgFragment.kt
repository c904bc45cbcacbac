/*
 * Collects a comment for approving or declining a tracker item and sends it through the hosting
 * QuestionReviewActivity. When the view is created, the fragment reads isDM, isApproval and feedId
 * from its arguments and picks the info message by isDM. It then sets up the host's Save header
 * button. When approving, the button is always enabled and uses the approval color. When
 * declining, it is enabled only while the field has text and uses the decline color. A click on
 * that button reaches onClick, which shows a progress dialog and posts the trimmed text.
 */
package com.ms.engage.ui.feed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.show
import com.ms.engage.widget.MentionMultiAutoCompleteTextView

class ApprovalMsgFragment : Fragment(), View.OnClickListener {
	private var isDM = false
	private var isApproval = false
	private var feedId = ""
	var isDirty = false

	val parentActivity: QuestionReviewActivity
		get() = activity as QuestionReviewActivity

	override fun onClick(v: View?) {
		// Acts only for the header action button whose tag is the save string resource; other
		// clicks do nothing.
		if (v!!.id == R.id.action_btn && v.tag == R.string.save_txt) {
			Utility.hideKeyboard(activity)
			ProgressDialogHandler.show(parentActivity, getString(R.string.processing_str), true, false, "0")
			RequestUtility.sendTrackerApproval(parentActivity, isApproval, feedId, requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).text.trim().toString())
		}
	}

	companion object {
		const val TAG = "ApprovalMsgFragment"
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		return inflater.inflate(R.layout.question_anwser_edit_layout, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Missing arguments leave both flags false and feedId empty.
		isDM = arguments?.getBoolean("isDM", false) == true
		isApproval = arguments?.getBoolean("isApproval", false) == true
		feedId = arguments?.getString("feedId", "").orEmpty()
		requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).hint = getString(R.string.write_comment)

		requireView().findViewById<CardView>(R.id.infoLayout).show().also {
			requireView().findViewById<TextView>(R.id.infoMsg).text = getString(if (isDM) R.string.tracker_approval_msg_dm else R.string.tracker_approval_msg_feed)
		}

		if (!isApproval) {
			requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).addTextChangedListener(object : TextWatcher {
				override fun afterTextChanged(editable: Editable?) {

				}

				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
				}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					// Save stays disabled while the field is empty, and any edit marks the
					// fragment dirty.
					parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = s!!.isNotEmpty()
					isDirty = true
				}
			})
			// Sets the starting enabled state from any text already in the field, since the
			// watcher fires only on later changes.
			parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = requireView().findViewById<MentionMultiAutoCompleteTextView>(R.id.editView).text.isNotEmpty()
			parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).backgroundTintList = MAThemeUtil.getLastBtnColorState(
				ContextCompat.getColor(requireContext(), R.color.approval_decline_btn),
				ContextCompat.getColor(requireContext(), R.color.grey)
			)
		} else {
			// Approval needs no text, so Save is enabled regardless of the field.
			parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).isEnabled = true
			parentActivity.headerBar.getActionBtnTextByTag(R.string.save_txt).backgroundTintList = MAThemeUtil.getLastBtnColorState(
				ContextCompat.getColor(requireContext(), R.color.approved_approval),
				ContextCompat.getColor(requireContext(), R.color.grey)
			)
		}
	}
}
