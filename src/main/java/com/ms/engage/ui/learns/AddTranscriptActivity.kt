/*
 * Runs a two-step flow for generating a transcript: a template list first, then a period picker,
 * both swapped into one container according to periodStep. The shared bottom button moves from the
 * template step to the period step, then checks the chosen dates and sends the generate request.
 * Server replies arrive in cacheModified, which posts handler messages, and handleUI turns those
 * into toasts, a list refresh or a confirmation dialog. The chosen template id lives in
 * Cache.selectedTranscriptTemplate between steps and is cleared when the flow is left from the
 * template step.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TranscriptTemplateModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.adapters.TemplateImageListener
import com.ms.engage.ui.learns.fragments.TranscriptPeriodFragment
import com.ms.engage.ui.learns.fragments.TranscriptTemplatesFragment
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

@Suppress("DEPRECATION")
class AddTranscriptActivity : EngageBaseActivity(), TemplateImageListener {

    /**
     * False means the template step and true means the period step; showCurrentFragment,
     * getCurrentFragment, toggleButton and handleBack all branch on it, so it must change before
     * they are called.
     */
    private var periodStep = false
    /**
     * Weak handle to this activity, passed to the toolbar, dialog, request and toast helpers.
     */
    lateinit var instance: WeakReference<AddTranscriptActivity>
    lateinit var headerBar: MAToolBar
    var moreOptionsPopup: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)

        setContentView(R.layout.add_transcript_activity)
        headerBar = MAToolBar(
            instance.get(),
            findViewById<Toolbar>(R.id.toolBar)
        )
        headerBar.removeAllActionViews()
        headerBar.setActivityName(
            getString(R.string.str_generate_transcript),
            instance.get(),
            true
        )
        // periodStep starts false, so the template list is the first fragment shown.
        showCurrentFragment()
    }

    private fun showCurrentFragment() {

        // Each call replaces the container's content and pushes the transaction on the back stack;
        // the tags used here must match the ones getCurrentFragment looks up. A commit that
        // throws, such as one made after the state was saved, is printed and swallowed, leaving
        // the previous fragment in place.
        if (periodStep) {
            val fragment = TranscriptPeriodFragment()
            try {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "TranscriptPeriodFragment")
                    .addToBackStack(null)
                    .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val fragment = TranscriptTemplatesFragment()
            try {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, "TranscriptTemplatesFragment")
                    .addToBackStack(null)
                    .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        (findViewById<View>(R.id.btnLayout) as RelativeLayout).setOnClickListener(this)
        MAThemeUtil.setViewBackgroundThemeColor(findViewById<View>(R.id.btnLayout) as RelativeLayout)
    }

    private fun requestGenerateTranscript(templateId: String?, period: String?, fromDate: String?, toDate: String?){
        // The dialog tag must match the one dismissed in handleUI for request type 665, or the
        // progress dialog stays on screen.
        ProgressDialogHandler.show(instance.get(), getString(R.string.processing_str), true, false, "DIALOG_GENERATE_TRANSCRIPT")
        RequestUtility.generateTranscript(instance.get(), templateId, period, fromDate, toDate)
    }

    private fun handleBack() {
        // From the template step, leaving clears the cached selection and finishes; from the
        // period step, it only returns to the template list and restores the Next button.
        if (!periodStep) {
            Cache.selectedTranscriptTemplate = ""
            isActivityPerformed = true
            this@AddTranscriptActivity.finish()
        } else {
            periodStep = false
            toggleButton()
            showCurrentFragment()
        }
    }

    /**
     * Acts only when the base class left the response unhandled. Request types 665 (generate) and
     * 663 (templates) become a handler message with what 1, arg1 set to the request type, and arg2
     * set to 4 with the error string on failure or 3 with no object on success; other request
     * types post nothing.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d("LMSActivity", "cacheModified() : BEGIN")
        val response = super.cacheModified(transaction)

        if (!response.isHandled) {

            // transaction is force-unwrapped, so a null transaction that reaches this point
            // throws.
            val errorCode = transaction!!.requestType

            when {
                response.isError -> {
                    when (errorCode) {
                        // generate transcript request
                        665 -> {
                            val msg = mHandler.obtainMessage(1, errorCode, 4, response.errorString)
                            mHandler.sendMessage(msg)
                        }

                        // transcript templates request
                        663 -> {
                            val msg = mHandler.obtainMessage(1, errorCode, 4, response.errorString)
                            mHandler.sendMessage(msg)
                        }
                    }
                }

                else -> {
                    when (errorCode) {
                        665 -> {
                            val msg = mHandler.obtainMessage(1, errorCode, 3, null)
                            mHandler.sendMessage(msg)
                        }

                        663 -> {
                            val msg = mHandler.obtainMessage(1, errorCode, 3, null)
                            mHandler.sendMessage(msg)
                        }
                    }
                }
            }
        }

        Log.d("LMSActivity", "cacheModified() : END")
        return response
    }

    // Method to get the correct fragment
    fun getCurrentFragment(): Fragment? {
        // Picks the fragment tag by the current step, so the answer follows periodStep rather than
        // what the container shows if a commit failed.
        return when {
            periodStep -> {
                supportFragmentManager.findFragmentByTag("TranscriptPeriodFragment") as Fragment
            }
            else -> {
                supportFragmentManager.findFragmentByTag("TranscriptTemplatesFragment") as Fragment
            }
        }
    }

    /**
     * Only messages with what 1 and arg1 of 663 or 665 are handled here; everything else goes to
     * the base class.
     */
    override fun handleUI(message: Message?) {
        if (message != null) {
            when {
                message.what == 1 -> {
                    when (message.arg1) {
                        // transcript templates request
                        663 -> {
                            // An error toast appears only when arg2 is 4 and a message exists, but
                            // the template list is refreshed after every 663 reply, success or
                            // failure.
                            when (message.arg2) {
                                4 -> {
                                    val error = message.obj
                                    if (error != null)
                                        MAToast.makeText(this, error.toString(), 0)
                                }
                            }

                            val fragment = getCurrentFragment()
                            if (fragment is TranscriptTemplatesFragment) {
                                fragment.setListData(true)
                            }
                        }

                        // generate transcript request
                        665 -> {
                            // Dismissed first so the progress dialog closes whatever the outcome.
                            ProgressDialogHandler.dismiss(instance.get(), "DIALOG_GENERATE_TRANSCRIPT")
                            when (message.arg2) {
                                4 -> {
                                    val error = message.obj
                                    // Only an error that carries a message stops here; a success,
                                    // or an error with no message, falls through to the success
                                    // dialog.
                                    if (error != null) {
                                        MAToast.makeText(this, error.toString(), 0)
                                        return
                                    }
                                }
                            }

                            Cache.forceRefreshTranscript = true
                            val builder = AlertDialog.Builder(this, R.style.customMaterialDialogNoTiitle)
                            builder.setTitle(getString(R.string.str_transcript_alert_title))
                            // The dialog cannot be cancelled, so it closes only through OK, which
                            // is handled by AddTranscriptCancelListener.
                            builder.setCancelable(false)
                            builder.setMessage(KUtility.fromHtml(getString(R.string.str_transcript_alert_message)))
                            builder.setPositiveButton(getString(R.string.ok), AddTranscriptCancelListener(this))
                            val alertDialog = builder.create()
                            UiUtility.showThemeAlertDialog(alertDialog, instance.get(), getString(R.string.str_transcript_alert_title))
                        }

                        else -> super.handleUI(message)
                    }
                }

                else -> super.handleUI(message)
            }
        }
    }

    /**
     * Opens the template preview with its id, name and image URL, and flags the launch as coming
     * from this screen; request code 1010 ties the result back to onActivityResult.
     */
    override fun imageClickListener(model: TranscriptTemplateModel) {
        val i = Intent(instance.get(), CertificatePreviewActivity::class.java)
        i.putExtra("transcriptId", model.getId())
        i.putExtra("transcriptName", model.getName())
        i.putExtra("previewUrl", model.getFeaturedImgUrl())
        i.putExtra("fromAddTranscript", true)
        isActivityPerformed = true
        startActivityForResult(i, 1010)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A confirmed preview returns the template id in "transcriptId"; it is stored both on the
        // fragment and in Cache, then toggleButton shows the Next button. The id is
        // force-unwrapped, so a result without that extra throws.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            val fragment = getCurrentFragment()
            if (fragment is TranscriptTemplatesFragment && data != null) {
                val templateId = data.getStringExtra("transcriptId")
                fragment.selectedTemplate = templateId!!
                Cache.selectedTranscriptTemplate = fragment.selectedTemplate
                toggleButton()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    override fun onClick(v: View?) {
        // The view is force-unwrapped, so a null view throws before any branch is chosen.
        when (v!!.id) {
            R.id.image_action_btn -> {
                v.tag as Int
            }
            // On the template step this only advances to the period step; the request is sent from
            // the period step.
            R.id.btnLayout -> {
                val fragment = getCurrentFragment()
                if (fragment is TranscriptTemplatesFragment) {
                    periodStep = true
                    toggleButton()
                    showCurrentFragment()
                } else if(fragment is TranscriptPeriodFragment) {

                    // if user selected from date then to date is mandatory
                    // if user not selected then generate transcript
                    if (fragment.fromServerDateSelected.isNullOrEmpty()) {
                        // With no from date, empty strings are sent for both dates, so the range
                        // comes from selectedPeriod alone.
                        requestGenerateTranscript(Cache.selectedTranscriptTemplate, fragment.selectedPeriod, "", "")

                    } else {
                        // A from date without a to date is not sent either; both dates go out
                        // empty and only the period applies.
                        if (fragment.toServerDateSelected.isNullOrEmpty()){
                            requestGenerateTranscript(Cache.selectedTranscriptTemplate, fragment.selectedPeriod, "", "")

                        } else {
                            //checking user provided to and from date value
                            try {
                                // Both values are read as yyyy/MM/dd, so a from date later than
                                // the to date shows a toast and sends nothing.
                                val format = SimpleDateFormat("yyyy/MM/dd")
                                val dateFrom = format.parse(fragment.fromServerDateSelected)!!
                                val dateTo = format.parse(fragment.toServerDateSelected)!!

                                if (dateFrom.compareTo(dateTo) > 0) {
                                    // dateFrom is after dateTo
                                    MAToast.makeText(instance.get(),
                                        getString(R.string.str_year_validation_text, getString(R.string.str_to) + " " + getString(
                                            R.string.str_date).lowercase(Locale.getDefault()), getString(R.string.str_from) + " " + getString(R.string.str_date).lowercase(Locale.getDefault())), 0)
                                    return
                                } else if (dateFrom.compareTo(dateTo) >= 0 && dateFrom.compareTo(dateTo) != 0) {
                                    return
                                }
                                // A from date equal to or earlier than the to date sends both date
                                // strings unchanged with the template and period.
                                requestGenerateTranscript(Cache.selectedTranscriptTemplate, fragment.selectedPeriod, fragment.fromServerDateSelected, fragment.toServerDateSelected)

                            } catch (e: ParseException) {
                                // A date that fails to parse is printed and no request is sent, so
                                // no progress dialog appears.
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through handleBack and is consumed, so the fragment back stack is
        // never popped by it; every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The toolbar home button follows the same path as the back key; true is returned for
            // every item, handled or not.
            item.itemId == android.R.id.home -> {
                handleBack()
            }
        }
        return true
    }

    /**
     * Sets one of three button states: on the period step it is shown as Generate without the
     * arrow; on the template step with a cached selection it is shown as Next with the arrow; with
     * no selection it is hidden.
     */
    fun toggleButton() {
        if (periodStep) {
            val btnLayout = findViewById<RelativeLayout>(R.id.btnLayout)
            btnLayout.show()
            findViewById<TextView>(R.id.right_arrow).hide()
            findViewById<TextView>(R.id.generate_btn).text = getString(R.string.str_generate)
        } else if (Cache.selectedTranscriptTemplate.isNotEmpty()) {
            val btnLayout = findViewById<RelativeLayout>(R.id.btnLayout)
            btnLayout.show()
            findViewById<TextView>(R.id.right_arrow).show()
            findViewById<TextView>(R.id.generate_btn).text = getString(R.string.str_next)
        } else {
            val btnLayout = findViewById<RelativeLayout>(R.id.btnLayout)
            btnLayout.hide()
        }
    }

    companion object {
        const val TAG = "AddTranscriptActivity"
    }
}
