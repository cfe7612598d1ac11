/*
 * Binds a list of stream entries into card rows and swaps in new sorted lists. Rows whose name
 * starts with "rtsp" get a fixed numbered camera label, an online icon and no favourite button.
 * Other rows show their own name, a favourite icon, and an online or offline state read from
 * streamOnline. submitList sorts the current and incoming lists by lowercase name, diffs them
 * through MyCallback, then replaces the contents of streamList and refreshes. Taps on a card or
 * its favourite area pass the stream's name to the two constructor callbacks.
 */
package com.zenveria.android.viewer.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.combined.model.StreamListItem
import com.zenveria.android.databinding.ViewerItemCellBinding

class ViewerStreamCellAdapter(
    private val streamClick: (String) -> Unit,
    private val favClick: (String) -> Unit
) : RecyclerView.Adapter<ViewerStreamCellAdapter.ViewerStreamCellViewHolder>() {
    /**
     * Held in the order set by submitList; onBindViewHolder and the click listeners read it by
     * adapter position.
     */
    var streamList: MutableList<StreamListItem> = mutableListOf()
    /**
     * The label of the rtsp row being bound: its place among the rtsp rows (1 to 3), whatever the
     * bind order.
     */
    var rtspCount: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewerStreamCellViewHolder {
        val binding =
            ViewerItemCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewerStreamCellViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewerStreamCellViewHolder, position: Int) {
        if (streamList[position].streamName.startsWith("rtsp")) {
            // Counts the rtsp rows up to and including this one. For names [a, rtsp-x, b, rtsp-y],
            // position 3 gives 2, so that row gets the second camera label.
            rtspCount = streamList.subList(0, position + 1).count { it.streamName.startsWith("rtsp") }
            when (rtspCount) {
                1 -> {
                    holder.binding.streamName.setText(R.string.rtsp1_camera)
                    holder.binding.icOnline.visibility = View.VISIBLE
                    holder.binding.icOffline.visibility = View.GONE
                    // rtsp rows hide the favourite button; the non-rtsp branch shows it again when
                    // a recycled holder later binds a normal stream.
                    holder.binding.streamFavourite.visibility = View.GONE
                }
                2 -> {
                    holder.binding.streamName.setText(R.string.rtsp2_camera)
                    holder.binding.icOnline.visibility = View.VISIBLE
                    holder.binding.icOffline.visibility = View.GONE
                    holder.binding.streamFavourite.visibility = View.GONE
                }
                3 -> {
                    holder.binding.streamName.setText(R.string.rtsp3_camera)
                    holder.binding.icOnline.visibility = View.VISIBLE
                    holder.binding.icOffline.visibility = View.GONE
                    holder.binding.streamFavourite.visibility = View.GONE
                }
            }
        } else {
            holder.binding.streamName.text = streamList[position].streamName
            holder.binding.streamFavourite.visibility = View.VISIBLE
            if (streamList[position].isFavourite) {
                holder.binding.streamFavourite.setImageResource(R.drawable.ic_favorite_picked)
            } else {
                holder.binding.streamFavourite.setImageResource(R.drawable.ic_favorite_white)
            }
            // Only "0" and "1" are handled; any other value keeps the text colour and icons from
            // whatever the recycled holder last showed.
            if (streamList[position].streamOnline == "0") {
                holder.binding.streamName.setTextColor(Color.GRAY)
                holder.binding.icOffline.visibility = View.VISIBLE
                holder.binding.icOnline.visibility = View.GONE
            } else if (streamList[position].streamOnline == "1") {
                holder.binding.streamName.setTextColor(Color.BLACK)
                holder.binding.icOffline.visibility = View.GONE
                holder.binding.icOnline.visibility = View.VISIBLE
            }
        }

        holder.binding.streamCard.setOnClickListener {
            // The listener reads streamList when tapped, so it reports the name stored at this
            // position at tap time.
            streamClick.invoke(streamList[position].streamName)
        }
        holder.binding.favPick.setOnClickListener {
            favClick.invoke(streamList[position].streamName)
        }
    }

    override fun getItemCount(): Int {
        return streamList.size
    }

    fun submitList(list: List<StreamListItem>) {
        // Lowercase keys make the order case-insensitive, so "alpha" sorts before "Beta".
        val newList = list.sortedBy { it.streamName.lowercase() }
        // The current list is put into the same order in place, so the diff compares lists sorted
        // the same way; a list of zero or one items needs no sorting.
        if (this.streamList.size > 1) {
            this.streamList.sortBy { it.streamName.lowercase() }
        }
        val diffResult = DiffUtil.calculateDiff(MyCallback(this.streamList, newList))
        diffResult.dispatchUpdatesTo(this)
        this.streamList.clear()
        this.streamList.addAll(newList)
        notifyDataSetChanged()
    }

    class ViewerStreamCellViewHolder(val binding: ViewerItemCellBinding) :
        RecyclerView.ViewHolder(binding.root)

    private class MyCallback(
        private val oldList: List<StreamListItem>, private val newList: List<StreamListItem>
    ) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows count as the same item only if name, isOnline and isFavourite all match, so a
            // changed favourite flag makes DiffUtil treat the row as removed and inserted.
            return oldList[oldItemPosition].streamName == newList[newItemPosition].streamName && oldList[oldItemPosition].isOnline == newList[newItemPosition].isOnline && oldList[oldItemPosition].isFavourite == newList[newItemPosition].isFavourite
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Only isOnline is compared, so a name change alone does not mark a matched item's
            // contents as changed.
            return oldList[oldItemPosition].isOnline == newList[newItemPosition].isOnline
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }
    }
}
