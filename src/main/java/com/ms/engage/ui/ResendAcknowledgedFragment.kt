/*
 * Lists the acknowledgement resend modes from a string array as checkable rows and shows how many
 * members have not acknowledged. The count comes from the "NonAckCount" fragment argument, which
 * init reads with arguments!!, so the fragment must be created with arguments. Selection lives in
 * Cache.acknowledgedModeList rather than in the adapter, keyed by row position. After every toggle
 * the adapter calls back into the fragment, which asks the hosting AlertAcknowledgedActivity to
 * refresh its action button; the cast there means the fragment must be hosted by that activity.
 */
package com.ms.engage.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

class ResendAcknowledgedFragment : Fragment(), OnItemClick {
    /**
     * Read from the arguments in init and shown in the count text.
     */
    var nonAckCount : Int = 0
    private lateinit var acknowledgeModeAdapter: AcknowledgeModeAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_acknowledge_resend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init() {
        // init runs from onViewCreated, so requireView has a view to return here.
        requireView().findViewById<EmptyRecyclerView>(R.id.rvModeList).layoutManager = LinearLayoutManager(context)
        acknowledgeModeAdapter = AcknowledgeModeAdapter(context, resources.getStringArray(R.array.resend_ack_mode), this)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvModeList).adapter = acknowledgeModeAdapter

        // getInt gives 0 when the key is absent.
        nonAckCount = arguments!!.getInt("NonAckCount")
        // The string resource is used as a format pattern and filled with the count as text.
        requireView().findViewById<TextView>(R.id.tvNonAckCount)
            .text = getString(R.string.str_not_ack_members).format(nonAckCount.toString())

    }

    class AcknowledgeModeAdapter(
        val context: Context?,
        private var ackModeList: Array<String>,
        private var onClick: OnItemClick
    ) : RecyclerView.Adapter<AcknowledgeModeAdapter.CustomViewHolder>() {

        /**
         * One row for each entry of the resend_ack_mode array.
         */
        override fun getItemCount(): Int {
            return ackModeList.size
        }

        // Selected modes are kept in the cache as the position followed by "1"
        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tvModeTitle)
                .text = ackModeList[position]

            // Checkbox state is restored from the cache on every bind, so a recycled row shows the
            // stored choice; for example position 2 is checked when "21" is in the list.
            holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked =
                Cache.acknowledgedModeList.contains(position.toString() + "1")

            // Tapping the row flips both the checkbox and the cache key, then notifies the
            // fragment.
            holder.itemView.setOnClickListener {
                if (Cache.acknowledgedModeList.contains(position.toString() + "1")) {
                    holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = false
                    Cache.acknowledgedModeList.remove(position.toString() + "1")
                } else {
                    holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = true
                    if (!Cache.acknowledgedModeList.contains(position.toString() + "1"))
                        Cache.acknowledgedModeList.add(position.toString()+ "1")
                }
                onClick.onItemClick(holder.itemView, position)
            }

            // Toggling the checkbox directly also adds or removes the cache key and notifies the
            // fragment.
            holder.itemView.findViewById<CheckBox>(R.id.cbResendMode)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked)
                        Cache.acknowledgedModeList.add(position.toString()+ "1")
                    else
                        Cache.acknowledgedModeList.remove(position.toString() + "1")

                    onClick.onItemClick(holder.itemView, position)

                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.resend_mode_item, parent, false)
            return CustomViewHolder(view)
        }

        inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Ignores the view and position and only asks the host activity to refresh its action button
     * state.
     */
    override fun onItemClick(view: View?, position: Int) {
        (activity as AlertAcknowledgedActivity).setActionBtnState()
    }
}
