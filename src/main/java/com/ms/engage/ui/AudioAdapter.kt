/*
 * Lists audio files as single-choice rows, each showing a name, a size, a radio button and a
 * coloured file icon. selectedPosition holds the checked row and is -1 before any pick. A tap on
 * the row or on its radio button moves the selection, rebinds the old and new rows so only one
 * button stays checked, stores the item in selectedAudioTrack and then calls audioSelected on the
 * listener.
 */
package com.ms.engage.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.R
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.TextAwesome

class AudioAdapter(
    var context: Context,
    var audioArrayList: ArrayList<CustomGalleryItem>,
    var audioTrackListener: AudioTrackListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 matches no position, so every radio button starts unchecked.
     */
    private var selectedPosition = -1
    /**
     * Last picked item, set just before audioSelected is called so the listener can read it.
     */
    var selectedAudioTrack: CustomGalleryItem? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val audioFileModel = audioArrayList[position]
                holder.itemView.findViewById<TextView>(R.id.audioName).text = audioFileModel.fileName
                holder.itemView.findViewById<TextView>(R.id.audioSize).text = context.getString(R.string.size) + " " + FileUtility.getFileSize(audioFileModel.fileSize)

                val radioButton = holder.itemView.findViewById<RadioButton>(R.id.radioBtn)
                // The checked state is recomputed on every bind because a recycled view would
                // otherwise keep another row's state.
                radioButton.isChecked = position == selectedPosition
                // The row and its radio button run the same steps, so a tap on either selects the
                // row.
                holder.itemView.setOnClickListener {
                    // The old position is saved before it is overwritten so that both rows rebind,
                    // e.g. moving from row 2 to row 5 redraws rows 2 and 5.
                    val previousSelectedPosition = selectedPosition
                    selectedPosition = position
                    notifyItemChanged(previousSelectedPosition)
                    notifyItemChanged(selectedPosition)
                    selectedAudioTrack = audioFileModel
                    audioTrackListener.audioSelected()
                }

                radioButton.setOnClickListener {
                    val previousSelectedPosition = selectedPosition
                    selectedPosition = position
                    notifyItemChanged(previousSelectedPosition)
                    notifyItemChanged(selectedPosition)
                    selectedAudioTrack = audioFileModel
                    audioTrackListener.audioSelected()
                }

                val audioIcon = holder.itemView.findViewById<TextAwesome>(R.id.audioicon)
                // Photo shape setting 2 gives a circular icon background; any other value gives
                // rounded corners.
                audioIcon.setBackgroundResource(if (Utility.getPhotoShape(context) == 2) R.drawable.gray_circle1 else R.drawable.gray_round_couner)
                // Both background drawables must inflate as GradientDrawable for this cast and the
                // setColor call to work.
                val bgShape = audioIcon.background as GradientDrawable
                bgShape.setColor(UiUtility.getNextColor())
                audioIcon.text = context.getString(R.string.fad_fa_file_audio)
                audioIcon.setTextColor(ContextCompat.getColor(context, R.color.white))

            }
        }
    }

    /**
     * Implemented by the host to react once selectedAudioTrack has been set.
     */
    interface AudioTrackListener {
        fun audioSelected()
    }

    class ItemViewHolder(it: View) : RecyclerView.ViewHolder(
        it
    )

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.audio_file_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return audioArrayList.size
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
