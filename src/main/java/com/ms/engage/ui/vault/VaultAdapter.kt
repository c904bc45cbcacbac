/*
 * Shows a list of VaultModel files plus an optional trailing footer row that asks for more data
 * whenever it comes into view. Tapping an audio or video row streams it in StreamingView. Tapping
 * any other row queues a download. Tapping the menu arrow marks the row as selected and forwards
 * the tap to the shared clickListener. The adapter is also the download listener: download
 * callbacks update the MFile kept in DocsCache.masterDocsList and redraw the list, and
 * onBindViewHolder reads that status to show or hide the progress view. selectModel is shared
 * state: a row click or menu click must set it before handleSaveFile can queue anything.
 */
package com.ms.engage.ui.vault

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.communication.ThreadTask
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.model.VaultModel
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.exoplyer2.StreamingView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class VaultAdapter(var context: Context, var listData: ArrayList<VaultModel>, var onLoadMoreListener: OnLoadMoreListener, val activity: VaultActivity, val clickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IFileDownloadListener {

    /**
     * When true, getItemCount adds one slot for the footer. For example, 10 items give 11 slots,
     * and position 10 is the footer.
     */
    var isFooter = true
    /**
     * Position whose menu arrow is drawn active, or -1 for none. It is set by onMenuClick and
     * setSelectedPosition.
     */
    var selectedPos = -1
    /**
     * Model from the last row or menu tap. handleSaveFile downloads this model, so it stays null
     * until the first tap.
     */
    var selectModel: VaultModel? = null

    companion object {
        const val Item = 1
        const val Footer = 2

        const val TAG = "VaultAdapter"
    }

    override fun getItemCount(): Int {
        return if (isFooter) listData.size + 1 else listData.size
    }

    /**
     * The footer is the slot at index listData.size, which exists only when isFooter adds it.
     * Every other position is an item.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == listData.size) {
            Footer
        } else {
            Item
        }
    }

    /**
     * Footer holders are not bound here, because FooterHolder sets their text and colours once
     * when it is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VaultItemHolder) {
            val mVaultModel = listData[position]
            holder.it.findViewById<TextView>(R.id.vaultName).text = mVaultModel.name
            holder.it.findViewById<TextView>(R.id.time).text = context.getString(R.string.str_added_on).format(TimeUtility.formatTime(mVaultModel.uploadedAt))
            holder.it.findViewById<SimpleDraweeView>(R.id.fileTypeIcon).hierarchy.setPlaceholderImage(FileUtility.getImageFromExtension(mVaultModel.extName))
            holder.it.findViewById<SimpleDraweeView>(R.id.fileTypeIcon).setImageURI(mVaultModel.previewURL)
            // The position captured at bind time is passed along so that onMenuClick can redraw
            // exactly this row.
            holder.it.findViewById<ImageView>(R.id.menuIcon).setOnClickListener { onMenuClick(mVaultModel, position, it) }
            holder.it.setOnClickListener { onItemClick(mVaultModel, it) }

            // Stays -1 when DocsCache has no MFile for this id, so the progress view is hidden.
            var downloadStatus = -1
            if (DocsCache.masterDocsList.get(mVaultModel.id) != null) {
                val mfile = DocsCache.masterDocsList.get(mVaultModel.id) as MFile
                downloadStatus = mfile.fileDownloadStatus
            }

            // Status 1 is the value onDownloadStarted writes. The progress view is tagged with the
            // file's viewId and handed to TransactionQManager with the running task so progress
            // reaches this row. Both branches set visibility because recycled rows would otherwise
            // keep a stale state.
            if (downloadStatus == 1) {
                val mFile = DocsCache.masterDocsList.get(mVaultModel.id) as MFile
                holder.it.findViewById<LinearLayout>(R.id.file_update_progress_view).visibility = View.VISIBLE
                holder.it.findViewById<LinearLayout>(R.id.file_update_progress_view).tag = mFile.viewId
                TransactionQManager.getInstance().setDownloadProgressView(mFile, mFile.task, holder.it.findViewById<LinearLayout>(R.id.file_update_progress_view))
            } else {
                holder.it.findViewById<LinearLayout>(R.id.file_update_progress_view).visibility = View.GONE
            }

            // Both branches reset the icon, so a recycled row cannot keep the active arrow and its
            // tint.
            if (selectedPos == position) {
                holder.it.findViewById<ImageView>(R.id.menuIcon).setImageResource(R.drawable.down_arrow_active)
                holder.it.findViewById<ImageView>(R.id.menuIcon).setColorFilter(ContextCompat.getColor(context, R.color.home_text_color), PorterDuff.Mode.SRC_ATOP)
            } else {
                holder.it.findViewById<ImageView>(R.id.menuIcon).clearColorFilter()
                holder.it.findViewById<ImageView>(R.id.menuIcon).setImageResource(R.drawable.down_arrow)
            }
        }

    }

    /**
     * Any view type other than Item gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == Item) {
            val view = LayoutInflater.from(context).inflate(R.layout.vault_item_layout, parent, false)
            holder = VaultItemHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            holder = FooterHolder(view)
        }

        return holder
    }

    inner class VaultItemHolder(var it: View) : RecyclerView.ViewHolder(it)

    /**
     * Reuses old_feeds_footer_layout, with its label changed to the fetch_more text and its text
     * and progress bar themed.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    /**
     * Audio and video open StreamingView with the model's download URL, but only when a network is
     * available; with no network the tap does nothing. Every other type goes to
     * handleSaveFile(true).
     */
    fun onItemClick(mVaultModel : VaultModel?, view: View?) {
        selectModel = mVaultModel
        if (FileUtility.isVideo(mVaultModel!!.extName) || FileUtility.isAudio(selectModel!!.extName))
        {
            if(selectModel != null)
            {
                if(Utility.isNetworkAvailable(context)) {
                    val resultIntent = Intent(context.applicationContext, StreamingView::class.java)
                    resultIntent.putExtra("url", if (selectModel!!.downloadUrl == null) selectModel!!.downloadUrl else selectModel!!.downloadUrl)
                    resultIntent.putExtra("streamingUrl", selectModel!!.downloadUrl)
                    resultIntent.putExtra("file_name", selectModel!!.name)
                    if (FileUtility.isAudio(selectModel!!.extName))
                        resultIntent.putExtra("isAudio", true)
                    // FLAG_ACTIVITY_NEW_TASK is added only on API levels below 22.
                    if (Build.VERSION.SDK_INT < 22) {
                        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    // The activity flag is set before launch, and 4000 is the request code the
                    // activity receives with the result.
                    activity.isActivityPerformed = true
                    activity.startActivityForResult(resultIntent, 4000)
                }
            }
        }
        else
        {
            handleSaveFile(true)
        }
    }

    /**
     * Tags the view with its model so the shared clickListener can tell which item was tapped. It
     * then records the position and redraws only that row so the arrow turns active.
     */
    fun onMenuClick(mVaultModel: VaultModel?, position: Int, view: View) {
        selectModel = mVaultModel
        view.tag = mVaultModel
        selectedPos = position
        clickListener.onClick(view)
        notifyItemChanged(position)
    }

    /**
     * Checks run in order: storage permission, then a selected model plus network, then mounted
     * external storage. Without permission it only asks for it. A null selectModel and a missing
     * network both show the network error toast. On success it queues a DownloadTransaction with
     * this adapter as its listener, and fromView is the last flag.
     */
    fun handleSaveFile(fromView: Boolean) {
        if (PermissionUtil.checkStoragePermission(context)) {
            if (selectModel != null && Utility.isNetworkAvailable(context)) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, true)) {
                    val att = arrayOfNulls<String>(2)
                    var bFlag = booleanArrayOf(true, false, false, false, fromView)
                    val transaction = DownloadTransaction(284, att, this, selectModel!!, bFlag)
                    TransactionQManager.getInstance().addDownloadAttToQueue(transaction, selectModel)
                } else
                    MAToast.makeText(context, context.getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
            } else {
                MAToast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG)
            }
        } else {
            PermissionUtil.askStorageStatePermission(activity)
        }
    }

    override fun OnDownloadCancel() {
    }

    /**
     * Redraws every row so each one re-reads its download status from DocsCache.
     */
    override fun OnDownloadSuccess() {
        Log.d(TAG, "OnDownloadSuccess() BEGIN")
        notifyDataSetChanged()
        Log.d(TAG, "OnDownloadSuccess() END")
    }

    /**
     * Redraws the rows and shows the malformed-URL toast whatever the error text says.
     */
    override fun OnDownloadFailure(error: String?) {
        Log.d(TAG, "OnDownloadSuccess() BEGIN")
        notifyDataSetChanged()
        MAToast.makeText(context, context.getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG)
        Log.d(TAG, "OnDownloadSuccess() END")
    }

    override fun onFileOpened() {
    }

    /**
     * Gets the VaultModel back from the transaction's extraInfo and marks its cached MFile as
     * status 1. It stores fileObj as the viewId and keeps the task, so the next bind attaches the
     * progress view. The casts throw if DocsCache has no MFile for that id or if fileObj is not an
     * Int.
     */
    override fun onDownloadStarted(threadTask: Any?, fileObj: Any?) {
        Log.d("", "onDownloadStarted() BEGIN")
        val mThreadTask = threadTask as ThreadTask
        val mVaultModel = mThreadTask.threadModel.transaction.extraInfo as VaultModel
        val mFile = DocsCache.masterDocsList.get(mVaultModel.id) as MFile
        mFile.fileDownloadStatus = 1
        mFile.viewId = fileObj as Int
        mFile.task = mThreadTask
        notifyDataSetChanged()
        Log.d(TAG, "onDownloadStarted() END")
    }

    override fun onFileHandled(obj: Any?, status: String?) {
        // A null or empty status becomes -1, which hides the progress view; non-numeric text makes
        // parseInt throw.
        var iDownloadStatus = if (status != null && !status.isEmpty()) Integer.parseInt(status)
        else -1
        if (obj != null) {
            (obj as MFile).fileDownloadStatus = iDownloadStatus
            notifyDataSetChanged()
        }
    }

    /**
     * Fires every time the footer scrolls into view, so the listener must cope with repeated
     * calls.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            // Telling the listener to load more.
            onLoadMoreListener.onLoadMore()
        }
    }

    /**
     * Redraws the whole list, unlike onMenuClick. Passing -1 clears the highlight.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPos = selectedPosition
        notifyDataSetChanged()
    }
}
