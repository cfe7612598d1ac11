/*
 * Shows a list of named rows, each with an on and an off control, and remembers the last choice
 * made for each row position. submitList replaces the names, and onBindViewHolder paints each row
 * from onOffList. The click listeners report the choice through onClick and also record it in
 * onOffList, so a recycled row is repainted with its stored choice when it scrolls back into view.
 */
package com.zenveria.android.viewer.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.ItemAuxListBinding

class AuxListAdapter(private val onClick: (position:Int,on:Boolean)-> Unit):
    RecyclerView.Adapter<AuxListAdapter.AuxListViewHolder>() {

    private val auxList: MutableList<String> = mutableListOf()

    /**
     * Holds at most one (position, on) pair per row position, because each click removes any
     * earlier pair for that position before adding the new one. Entries are keyed by position, not
     * by name.
     */
    private val onOffList: MutableList<Pair<Int,Boolean>> = mutableListOf()

    fun submitList(list:List<String>){
        auxList.clear()
        auxList.addAll(list)
    }
    override fun getItemCount(): Int = auxList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuxListViewHolder {
        val binding = ItemAuxListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return AuxListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AuxListViewHolder, position: Int) {
        holder.binding.apply {
            auxName.text = auxList[position]

            // Red marks the active side. A position never toggled shows both sides black.
            toggleOn.setTextColor(Color.BLACK)
            toggleOff.setTextColor(Color.BLACK)
            // Every stored pair is scanned, and since each position has at most one entry, at most
            // one match sets the colours.
            onOffList.forEach {
                if(it.first == position){
                    if(it.second){
                        toggleOn.setTextColor(Color.RED)
                        toggleOff.setTextColor(Color.BLACK)
                    }else{
                        toggleOn.setTextColor(Color.BLACK)
                        toggleOff.setTextColor(Color.RED)
                    }
                }
            }

            toggleOn.setOnClickListener {
                toggleOn.setTextColor(Color.RED)
                toggleOff.setTextColor(Color.BLACK)
                onClick(position,true)
                // Dropping the old pair keeps one entry per position; for example, tapping off and
                // then on at row 3 leaves only (3, true).
                onOffList.find { it.first ==position }?.let {
                    onOffList.remove(it)
                }
                onOffList.add(Pair(position,true))
            }

            toggleOff.setOnClickListener {
                toggleOn.setTextColor(Color.BLACK)
                toggleOff.setTextColor(Color.RED)
                onClick(position,false)
                onOffList.find { it.first ==position }?.let {
                    onOffList.remove(it)
                }
                onOffList.add(Pair(position,false))
            }
        }
    }


    class AuxListViewHolder(val binding: ItemAuxListBinding):RecyclerView.ViewHolder(binding.root)
}
