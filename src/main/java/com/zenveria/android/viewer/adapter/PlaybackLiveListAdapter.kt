/*
 * Lists video files by name and size and reports a tapped file to the onclick callback given at
 * construction. The list is replaced as a whole by submitList and emptied by reset.
 */
package com.zenveria.android.viewer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.ItemPlaybackFileBinding
import com.zenveria.android.viewer.model.VideoFileData

class PlaybackLiveListAdapter(
    private val onclick: (VideoFileData) -> Unit
) : RecyclerView.Adapter<PlaybackLiveListAdapter.PlaybackLiveListViewHolder>() {

    private val fileList = mutableListOf<VideoFileData>()

    /**
     * Copies the entries into this adapter's own list, so later changes to the caller's list don't
     * reach the rows. Every row is redrawn.
     */
    fun submitList(list: List<VideoFileData>) {
        fileList.clear()
        fileList.addAll(list)
        notifyDataSetChanged()
    }

    fun reset() {
        fileList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaybackLiveListViewHolder {
        val binding = ItemPlaybackFileBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return PlaybackLiveListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PlaybackLiveListViewHolder, position: Int) {
        holder.binding.tvName.text = fileList[position].showName
        holder.binding.fileSize.text = fileList[position].fileSize
        // The callback gets the VideoFileData at the position this row was bound to.
        holder.itemView.setOnClickListener {
            onclick(fileList[position])
        }
    }

    class PlaybackLiveListViewHolder(val binding: ItemPlaybackFileBinding) :
        RecyclerView.ViewHolder(binding.root)
}
