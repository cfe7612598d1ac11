/*
 * Shows a list of encoders with a checkbox each, and lets the caller switch between all encoders
 * and only the live ones. submitList loads the data and sets up the checked set. showOnline swaps
 * the visible rows with a DiffUtil update. onBindViewHolder draws each row from filterList and
 * checkedItems, and tap handlers change checkedItems. The caller reads the result through
 * getCheckedList.
 */
package com.zenveria.android.viewer.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.databinding.ItemCameraMapFilterListBinding
import com.zenveria.android.viewer.model.MapEncoderItem

class FilterListAdapter : RecyclerView.Adapter<FilterListAdapter.FilterListViewHolder>() {

    /**
     * filterList is what the rows show. allList and onlineList keep the full set and its isLive
     * subset, so showOnline can switch without a new submitList.
     */
    private val filterList = mutableListOf<MapEncoderItem>()
    private val onlineList = mutableListOf<MapEncoderItem>()
    private val allList = mutableListOf<MapEncoderItem>()
    /**
     * encoderIds of the checked rows. The list is not changed by showOnline, so rows hidden by the
     * online filter keep their checks.
     */
    private val checkedItems = mutableListOf<String>()

    /**
     * Hands back checkedItems itself under a read-only type, so later taps also show up in a list
     * already fetched.
     */
    fun getCheckedList(): List<String> = checkedItems

    /**
     * Earlier checks are dropped, and every item with gotGPS starts checked, since only those rows
     * can be toggled.
     */
    fun submitList(list: List<MapEncoderItem>) {
        filterList.clear()
        checkedItems.clear()
        allList.clear()
        onlineList.clear()
        allList.addAll(list)
        onlineList.addAll(list.filter { it.isLive })
        filterList.addAll(list)
        for (item in list) {
            if (item.gotGPS) {
                checkedItems.add(item.encoderId)
            }
        }
        notifyDataSetChanged()
    }

    fun showOnline(bool: Boolean) {
        if (bool) {
            // The diff is computed before filterList is cleared because MyCallback holds that same
            // list object. Clearing first would diff against an empty old list. Updates are
            // dispatched only once filterList holds the new rows.
            val diffUtilHandler =
                DiffUtil.calculateDiff(MyCallback(filterList, onlineList))
            filterList.clear()
            filterList.addAll(onlineList)
            diffUtilHandler.dispatchUpdatesTo(this)
        } else {
            val diffUtilHandler =
                DiffUtil.calculateDiff(MyCallback(filterList, allList))
            filterList.clear()
            filterList.addAll(allList)
            diffUtilHandler.dispatchUpdatesTo(this)
        }
    }

    private class MyCallback(
        private val oldList: List<MapEncoderItem>,
        private val newList: List<MapEncoderItem>
    ) : DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows count as the same encoder when the encoderId matches, so DiffUtil moves them
            // rather than removing and inserting them.
            return oldList[oldItemPosition].encoderId == newList[newItemPosition].encoderId
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses MapEncoderItem's equals to decide whether a matched row must be redrawn.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterListViewHolder {
        val binding = ItemCameraMapFilterListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FilterListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FilterListViewHolder, position: Int) {
        holder.binding.cameraName.text = filterList[position].encoderId
        val hasGps = filterList[position].gotGPS
        // Cleared first because a recycled holder may still show the box of another row. It is
        // then set from checkedItems, not from gotGPS.
        holder.binding.filterCb.isChecked = false
        holder.binding.filterCb.isEnabled = hasGps
        if (checkedItems.find { it == filterList[position].encoderId } != null) {
            holder.binding.filterCb.isChecked = true
        }

        // The row flagged isCurrent gets the active icon and red text. Every other row is reset to
        // the normal icon and colour.
        if (filterList[position].isCurrent) {
            holder.binding.icCamera.setImageResource(R.drawable.ic_camera_active)
            holder.binding.cameraName.setTextColor(Color.RED)
        } else {
            holder.binding.icCamera.setImageResource(R.drawable.ic_camera)
            holder.binding.cameraName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_dark))
        }

        // The row is looked up when tapped, as showOnline moves rows without binding them again.
        // Only GPS rows get a listener, and each tap keeps the box and checkedItems in step.
        if (filterList[position].gotGPS) {
            holder.itemView.setOnClickListener {
                if (holder.binding.filterCb.isChecked) {
                    holder.binding.filterCb.isChecked = false
                    checkedItems.remove(filterList[holder.bindingAdapterPosition].encoderId)
                } else {
                    holder.binding.filterCb.isChecked = true
                    checkedItems.add(filterList[holder.bindingAdapterPosition].encoderId)
                }
            }
        }
    }

    class FilterListViewHolder(val binding: ItemCameraMapFilterListBinding) :
        RecyclerView.ViewHolder(binding.root)

}
