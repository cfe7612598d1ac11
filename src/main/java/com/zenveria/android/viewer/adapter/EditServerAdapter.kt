/*
 * Lists server names as plain rows and passes the tapped row's position to onclick; submitList
 * swaps in a new list and redraws all rows.
 */
package com.zenveria.android.viewer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.ViewerItemServerCellBinding

class EditServerAdapter(private val onclick: (position:Int)-> Unit):
        RecyclerView.Adapter<EditServerAdapter.EditServerViewHolder>() {

    /**
     * The list is changed in place by submitList, and the reference itself is never reassigned.
     */
    private var serverList: MutableList<String> = mutableListOf()

    override fun getItemCount(): Int = serverList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditServerViewHolder {
        val binding = ViewerItemServerCellBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return EditServerViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EditServerViewHolder, position: Int) {
        holder.binding.apply {
            serverName.text = serverList[position]

            // The listener captures the position at bind time, so it reports the index the row had
            // when it was last bound; after the full redraw in submitList, that index lines up
            // with serverList.
            root.setOnClickListener {
                onclick(position)
            }
        }
    }

    fun submitList(list: List<String>){
        serverList.clear()
        serverList.addAll(list)
        notifyDataSetChanged()
    }

    class EditServerViewHolder(val binding: ViewerItemServerCellBinding):RecyclerView.ViewHolder(binding.root)
}
