/*
 * Shows a user's certificates in a RecyclerView, with an optional "fetch more" footer row after
 * the last one. Each row shows a preview image or an icon placeholder, the course name, the date
 * it was obtained, an optional validity and an expiry status. The adapter keeps two lists:
 * dataListOriginal holds every certificate and dataList holds what is on screen. setListData
 * refills both, and CertificateFilter searches dataListOriginal by course-name word prefixes, then
 * swaps its matches into dataList. getItemCount and getItemViewType together place the footer one
 * position past the end of dataList whenever isFooter is true, and tapping a row opens
 * CertificatePreviewActivity.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.R
import com.ms.engage.model.CertificateModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.CertificatePreviewActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import java.util.Locale

class CertificateAdapter(dataList: ArrayList<CertificateModel>, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // context
    var context: Context = context

    // filter
    private var filter: CertificateFilter? = null

    // data list
    var dataList: ArrayList<CertificateModel> = dataList
    /**
     * Unfiltered source list read by performFiltering, which Filter runs on a worker thread; it is
     * volatile so a new list assigned in setListData is seen there.
     */
    @Volatile
    var dataListOriginal: ArrayList<CertificateModel> = ArrayList()

    // footer shown
    var isFooter = false

    /**
     * Copies the given items into a separate list, while dataList keeps the caller's list object
     * until a filter result replaces it.
     */
    init {
        dataListOriginal.clear()
        dataListOriginal.addAll(dataList)
    }

    /**
     * Any view type other than VIEW_ITEM inflates the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        if(viewType == VIEW_ITEM){
            val certificateItem = LayoutInflater.from(context).inflate(R.layout.certificate_item, parent, false)
            viewHolder = CertificateHolder(certificateItem)
        }else{
            val footerItem = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            viewHolder = FooterHolder(footerItem)
        }
        return viewHolder
    }

    /**
     * With 5 certificates and isFooter true this returns 6, and position 5 becomes the footer.
     */
    override fun getItemCount(): Int {
        return if(isFooter) dataList.size + 1 else dataList.size
    }

    /**
     * Any position at or past the end of dataList is the footer; with getItemCount that can only
     * be position dataList.size.
     */
    override fun getItemViewType(position: Int): Int {
        return if(position < dataList.size) VIEW_ITEM else FOOTER_ITEM
    }

    /**
     * Footer rows need no binding here because FooterHolder sets their text and colors once, when
     * the holder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is CertificateHolder){

            // get data model
            val model = dataList[position]

            // set course image or text
            if (model.previewUrl.isNotEmpty()) {
                // hide placeholder text from view
                holder.itemView.findViewById<TextView>(R.id.placeHolder).hide()

                // show image
                holder.itemView.findViewById<SimpleDraweeView>(R.id.image).show()

                /* setting image */

                // low quality image
                val lowUri =
                    UiUtility.resourceToUri(context, R.drawable.placeholder_1)
                // The local placeholder drawable is used as the low-resolution request, so it
                // shows while previewUrl loads.
                val lowImageRequest = ImageRequest.fromUri(lowUri)

                //  High quality image
                val imageRequest = ImageRequest.fromUri(model.previewUrl)

                // Resizes the image view to the aspect ratio of each image that arrives, both
                // intermediate and final, looking the view up again through the captured holder.
                val controllerListener =
                    object : BaseControllerListener<Any?>() {
                        override fun onFinalImageSet(
                            id: String,
                            imageInfo: Any?,
                            animatable: Animatable?
                        ) {
                            super.onFinalImageSet(id, imageInfo, animatable)
                            val draweeView =
                                holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                            updateViewSize(draweeView, imageInfo as ImageInfo?)
                        }

                        override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                            super.onIntermediateImageSet(id, imageInfo)
                            val draweeView =
                                holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                            updateViewSize(draweeView, imageInfo as ImageInfo?)
                        }
                    }

                // Passing the view's current controller lets Fresco reuse it on recycled rows, and
                // retaining the image on failure keeps the last picture shown if the full load
                // fails.
                val dc: AbstractDraweeController<*, *>? = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(lowImageRequest!!)
                    .setImageRequest(imageRequest)
                    .setOldController(holder.itemView.findViewById<SimpleDraweeView>(R.id.image).controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .setControllerListener(controllerListener)
                    .build()
                dc?.let {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.image)
                        .setController(it)
                }

            } else {
                // Shows an icon-font glyph on the default course color; any lookup exception is
                // swallowed so the visibility changes below still run.
                try {
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.course_bg_default))
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                        .setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.itemView.findViewById<TextView>(R.id.placeHolder)
                        .text = context.getString(R.string.far_fa_image)
                } catch (ignored: Exception) {
                }
                // hide image from view
                holder.itemView.findViewById<SimpleDraweeView>(R.id.image).hide()
                // show placeHolder text
                holder.itemView.findViewById<TextView>(R.id.placeHolder).show()
            }

            // title
            holder.itemView.findViewById<TextView>(R.id.title).text = model.courseName

            // obtained at
            var obtainedTime = model.obtainedAt
            // A 10-digit value is treated as seconds and padded to milliseconds, so "1700000000"
            // becomes "1700000000000"; other lengths pass unchanged, and a non-numeric value makes
            // toLong throw.
            if (obtainedTime.length == 10) {
                obtainedTime = obtainedTime + "000"
            }
            holder.itemView.findViewById<TextView>(R.id.obtainAt).text = String.format(
                context.getString(R.string.str_obtained),
                TimeUtility.formatTimeOfByUserDate(obtainedTime.toLong())
            )

            // if validity found then set validity else hide validity
            if (model.validity.isNotEmpty() && !model.validity.equals("No Expiry", ignoreCase = true)) {
                // show validity in view
                holder.itemView.findViewById<TextView>(R.id.validity).text = String.format(
                    context.getString(R.string.str_validity),
                    model.validity
                )
                // Validity is shown only when it is non-empty and is not "No Expiry" in any letter
                // case; otherwise it is hidden, so a recycled row never keeps an old value.
                holder.itemView.findViewById<TextView>(R.id.validity).show()
            } else {
                // hide validity from view
                holder.itemView.findViewById<TextView>(R.id.validity).hide()
            }

            // status message
            val status = model.certificateStatus
            // Status 2 shows the fixed expired text, status 1 shows the model's own expiringText,
            // and any other status hides the label.
            if (status == 1 || status == 2) {
                val message: String = if (status == 2) context.getString(R.string.str_expired)
                else model.expiringText
                holder.itemView.findViewById<TextView>(R.id.expiredOn).text = message
                holder.itemView.findViewById<TextView>(R.id.expiredOn).show()
            }else{
                holder.itemView.findViewById<TextView>(R.id.expiredOn).hide()
            }

            // handle item click
            holder.itemView.setOnClickListener {
                // intent for certificate preview activity
                val intent = Intent(context, CertificatePreviewActivity::class.java)

                // sending certificate data to next activity
                intent.putExtra("certificateId", model.certificateId)
                // These extra keys must match the names the preview screen reads. The BaseActivity
                // flag below is set only when the context is a BaseActivity; other contexts just
                // start the intent.
                intent.putExtra("courseName", model.courseName)
                intent.putExtra("downloadUrl", model.downloadUrl)
                intent.putExtra("courseId", model.courseId)
                intent.putExtra("previewUrl", model.previewUrl)

                // performing clicking flag on
                if (context is BaseActivity) {
                    (context as BaseActivity).isActivityPerformed = true
                }

                // start activity
                context.startActivity(intent)
            }
        }
    }

    /**
     * Created lazily once and then reused, so oldConstraint and count persist between searches.
     */
    fun getFilter(): Filter? {
        if (filter == null) {
            filter = CertificateFilter()
        }
        return filter
    }


    /**
     * Inner class so it can read dataListOriginal and write dataList and isFooter on the adapter.
     */
    inner class CertificateFilter : Filter() {
        /**
         * oldConstraint keeps the last published query, and count keeps the size of the last
         * result.
         */
        var oldConstraint: CharSequence? = ""
        var count = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // matched filter data list
            val filterList: ArrayList<CertificateModel> = ArrayList()
            // The reference is read once, so a single run works on one list even if setListData
            // swaps it meanwhile.
            val original = dataListOriginal

            // finally this data list will be showed in recycleView
            val results = FilterResults()

            // convert constraint to string and to lower case
            val filterString: String = constraint.toString().lowercase(Locale.getDefault())

            // if string is empty or string is just contains spaces
            if (filterString.trim { it <= ' ' }.isEmpty()) {
                // A blank or whitespace-only query returns a new copy of every certificate, which
                // restores the full list.
                filterList.addAll(original)
                results.values = filterList
                results.count = original.size
                return results
            }

            // checking if data is available or not
            if (original.isNotEmpty()) {
                val n = original.size
                for (i in 0 until n) {
                    val filterDataModel = original[i]
                    val course = original[i].courseName.lowercase(Locale.getDefault())
                    // The lowercased course name is split on single spaces, and a certificate
                    // matches when any word starts with the query. For example, "Safety Basics"
                    // matches "bas" through "basics" but not "ety". A query containing a space
                    // never matches a single word, and the break adds each certificate at most
                    // once.
                    val courseSplit = course.split(" ")
                    for(course in courseSplit){
                        if (course.startsWith(filterString) || course.equals(
                                filterString,
                                ignoreCase = true
                            )
                        ) {
                            filterList.add(filterDataModel)
                            break
                        }
                    }
                }
            }
            results.values = filterList
            results.count = filterList.size

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                // Replaces the shown list with the result list, so later calls to setListData
                // clear this list instead of the one passed to the constructor.
                dataList = results.values as ArrayList<CertificateModel> // filteredList
                count = results.count
                // An empty result drops the footer, so no "fetch more" row is left under an empty
                // list.
                if (count == 0) {
                    isFooter = false
                }
            }
            // Redraws every row for the new list, even when the result is null and dataList is
            // unchanged.
            notifyDataSetChanged()
            oldConstraint = constraint
        }

    }

    /* certificate holder view */

    class CertificateHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /*footer holder view*/

    internal inner class FooterHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            // The footer text and theme colors are set once here, because onBindViewHolder never
            // binds footer rows.
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById<ProgressBar>(R.id.old_feeds_footer_progressbar))
        }
    }

    /*set List items*/

    fun setListData(listData: ArrayList<CertificateModel>) {
        // Replaces the original list with a copy, then clears and refills the shown list in place,
        // which drops any active filter until the next search runs.
        dataListOriginal = ArrayList(listData)
        dataList.clear()
        dataList.addAll(dataListOriginal)
        notifyDataSetChanged()
    }

    /*update view size of image*/

    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        // The ratio is width divided by height, so an 800x600 image gives about 1.33 and the
        // view's height follows its width; null info leaves the view unchanged.
        imageInfo?.let { drawView.aspectRatio = (it.width.toFloat() / it.height) }
    }

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        // view type
        const val VIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
}
