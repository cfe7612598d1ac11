/*
 * Draws a vertical time line whose rows count down from listCount - 1 to 0, padded by a blank row
 * at each end. The selected row is drawn in red. setupTimeLine grows the line, and reset empties
 * it. A tap stores the row in itemClicked, passes its position to onClick and redraws every row.
 */
package com.zenveria.android.viewer.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.ItemPlaybackTimeBinding
import com.zenveria.android.extensions.toNormalString

class TimeListAdapter(
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<TimeListAdapter.TimeListViewHolder>() {

    /**
     * The number of time rows. Zero means the list is empty, padding rows included.
     */
    var listCount = 0
    /**
     * Adapter position of the highlighted row. It starts at 1, the first time row.
     */
    var itemClicked = 1

    /**
     * Only grows the line. For example, with listCount 5, a call with 3 or 5 does nothing, while a
     * call with 7 gives 9 rows.
     */
    fun setupTimeLine(current: Int) {
        if (current > listCount) {
            listCount = current
            notifyDataSetChanged()
        }
    }

    fun reset() {
        listCount = 0
        notifyDataSetChanged()
    }

    // One blank row is added before and after the time rows.
    override fun getItemCount(): Int {
        return if (listCount > 0) listCount + 2 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeListViewHolder {
        val binding = ItemPlaybackTimeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TimeListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TimeListViewHolder, position: Int) {
        when (position) {
            // The padding rows are cleared fully, as a recycled holder may still carry a time
            // label and ticks.
            0, listCount + 1 -> {
                holder.binding.startDel.setBackgroundColor(Color.TRANSPARENT)
                holder.binding.timeTv.setTextColor(Color.TRANSPARENT)
                holder.binding.timeTv.text = ""
                holder.binding.time10.visibility = View.GONE
                holder.binding.time20.visibility = View.GONE
                holder.binding.time30.visibility = View.GONE
                holder.binding.time40.visibility = View.GONE
                holder.binding.time50.visibility = View.GONE
            }
            in 1..24 -> {
                if (listCount - position >= 0) {

                    holder.binding.startDel.setBackgroundColor(Color.WHITE)
                    holder.binding.timeTv.setTextColor(Color.WHITE)
                    // Labels count down. With listCount 3, positions 1, 2 and 3 get 2, 1 and 0,
                    // passed through toNormalString.
                    holder.binding.timeTv.text = (listCount - position).toNormalString()
                    if (position == itemClicked) {
                        holder.binding.startDel.setBackgroundColor(Color.RED)
                        holder.binding.timeTv.setTextColor(Color.RED)
                    }
                    holder.binding.time10.visibility = View.VISIBLE
                    holder.binding.time20.visibility = View.VISIBLE
                    holder.binding.time30.visibility = View.VISIBLE
                    holder.binding.time40.visibility = View.VISIBLE
                    holder.binding.time50.visibility = View.VISIBLE
                    // The last time row, whose label value is 0, hides the first two of its tick
                    // marks.
                    if (listCount - position == 0) {
                        holder.binding.time10.visibility = View.GONE
                        holder.binding.time20.visibility = View.GONE
                    }
                } else {
                    holder.binding.startDel.setBackgroundColor(Color.TRANSPARENT)
                    holder.binding.timeTv.setTextColor(Color.TRANSPARENT)
                    holder.binding.timeTv.text = ""
                    holder.binding.time10.visibility = View.GONE
                    holder.binding.time20.visibility = View.GONE
                    holder.binding.time30.visibility = View.GONE
                    holder.binding.time40.visibility = View.GONE
                    holder.binding.time50.visibility = View.GONE
                }
            }
        }
        // Taps on the padding rows do nothing. Redrawing all rows clears the red from the row
        // selected before.
        holder.itemView.setOnClickListener {
            if (position != 0 && position != listCount + 1) {
                itemClicked = position
                onClick(position)
                notifyDataSetChanged()
            }
        }
    }

    class TimeListViewHolder(val binding: ItemPlaybackTimeBinding) :
        RecyclerView.ViewHolder(binding.root)
}
