/*
 * Shows camera names as tappable rows and reports the tapped position through onclick. The row at
 * index current has its whole name coloured red. submitList replaces the names and redraws every
 * row.
 */
package com.zenveria.android.viewer.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.ItemCameraListBinding

class CameraListAdapter(private val onclick: (position:Int)-> Unit):
        RecyclerView.Adapter<CameraListAdapter.CameraListViewHolder>(){

    private var cameraList: MutableList<String> = mutableListOf()

    /**
     * Index of the highlighted row; -1 matches no position, so no row is red. Changing it does not
     * redraw anything by itself, so rows pick up the new value on their next bind.
     */
    var current = -1

    override fun getItemCount(): Int = cameraList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraListViewHolder {
        val binding = ItemCameraListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return CameraListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CameraListViewHolder, position: Int) {
        holder.binding.apply {
            if(position != current){
                cameraName.text = cameraList[position]
            }else {

                val ss = SpannableString(cameraList[position])
                // The range 0 to ss.length with flags 0 colours every character of the name.
                ss.setSpan(ForegroundColorSpan(Color.RED), 0, ss.length, 0)
                cameraName.text = ss

            }

            root.setOnClickListener {
                onclick(position)
            }
        }
    }

    fun submitList(list: List<String>){
        cameraList.clear()
        cameraList.addAll(list)
        notifyDataSetChanged()
    }

    class CameraListViewHolder(val binding: ItemCameraListBinding):RecyclerView.ViewHolder(binding.root)
}
