/*
 * Lists camera names with a checkbox each and keeps the checked names in the public checkedList,
 * which callers read back as the selection. submitList resets both lists, pre-checks only the
 * current name and redraws. Each bind sets the box from checkedList and then installs a listener
 * that adds or removes the row's name as the user toggles it.
 */
package com.zenveria.android.viewer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.ItemCameraFilterListBinding

class CameraFilterAdapter():
    RecyclerView.Adapter<CameraFilterAdapter.CameraFilterViewHolder>() {

    private val cameraList: MutableList<String> = mutableListOf()
    val checkedList: MutableList<String> = mutableListOf()

    fun submitList(list:List<String>, current : String){
        cameraList.clear()
        checkedList.clear()
        cameraList.addAll(list)
        // current is added even when it is not in list, so checkedList can hold a name that has no
        // row.
        checkedList.add(current)
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int = cameraList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraFilterViewHolder {
        val binding = ItemCameraFilterListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return CameraFilterViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CameraFilterViewHolder, position: Int) {
        holder.binding.apply {
            cameraName.text = cameraList[position]

            // A name missing from checkedList, or a blank name, unchecks the box; a listed name
            // checks it. The earlier row's listener is dropped first, so this leaves checkedList
            // as it is.
            cameraCb.setOnCheckedChangeListener(null)
            cameraCb.isChecked = !checkedList.find { it == cameraList[position] }.isNullOrBlank()

            // The listener is set after isChecked is assigned, so it reacts only to later toggles;
            // remove drops a single matching entry.
            cameraCb.setOnCheckedChangeListener{_,bool->
                if(bool)
                    checkedList.add(cameraList[position])
                else
                    checkedList.remove(cameraList[position])
            }
        }
    }

    class CameraFilterViewHolder(val binding: ItemCameraFilterListBinding):RecyclerView.ViewHolder(binding.root)
}
