/*
 * The target's type must match the branch for actionType: 0 needs a ComposeScrollListener, 1 a
 * DirectMessagesListView, 2 a ProjectDetailsView, and any other value an SMSVerification. A
 * mismatched pair makes the cast throw ClassCastException.
 */
package com.ms.engage.ui

import androidx.appcompat.widget.AppCompatButton
import com.ms.engage.R

// Runs one of several deferred UI actions on the target, chosen by actionType.
class ViewActionRunnable(val target: Any, val actionType: Int) : Runnable {
    override fun run() {
        when(actionType) {
            0 -> {
                (target as MAComposeScreen.ComposeScrollListener).screen.recyclerView?.run { if (!isComputingLayout) {
                    // Hides the header bar, then reports position 0 as removed and as changed.
                    target.screen.adapter.setHeaderbar(false)
                    target.screen.adapter.notifyItemRemoved(0)
                    target.screen.adapter.notifyItemChanged(0)
                }}
            }
            1 -> {
                with((target as DirectMessagesListView).getCurrentFragment() as BaseDmFragment){
                    // The fragment's view may be gone by the time this runs, so the list refresh
                    // is skipped then.
                    if(view != null)
                    setListData(true)
                }
            }
            2 -> {
                with(target as ProjectDetailsView){
                    // Marks the activity as performed before finishing it.
                    markActivityAsPerformed()
                    finish()
                }
            }
            else ->{
                // Only when the send-code button still exists: re-enables it, relabels it as
                // resend, and dismisses the parent activity's progress bar.
                if ((target as SMSVerification).view?.findViewById<AppCompatButton>(R.id.sendCode) != null) {
                    target.requireView().findViewById<AppCompatButton>(R.id.sendCode).isEnabled = true
                    target.requireView().findViewById<AppCompatButton>(R.id.sendCode).text = target.getString(R.string.str_resend_code)
                    target.parentActivity.dismissProgressBar()
                }
            }
        }
    }
}
