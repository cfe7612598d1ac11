package com.zenveria.android.encoder.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.encoder.model.CodingProfile

// adapter showing the coding profiles, highlighting the default one
class ProfileAdapter(context: Context, var data: List<CodingProfile>, var defaultProfile: Int) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null
    var context: Context

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.item_profiles, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val myProfile = data[position]
        holder.myTextView.setText(myProfile.name)
        // defaultProfile is compared with the position, so it is an index into data. A value
        // outside 0..data.size-1 highlights no row.
        if (position == defaultProfile) {
            holder.myTextView.setTextColor(ContextCompat.getColor(context, R.color.color_active))
        } else {
            holder.myTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    // total number of cells
    override fun getItemCount(): Int {
        return data.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var myTextView: TextView = itemView.findViewById(R.id.tv)
        override fun onClick(view: View) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being removed,
            // and the listener gets it unchecked.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    // convenience method for getting data at click position
    fun getItem(id: Int): CodingProfile {
        return data[id]
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    // parent activity will implement this method to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
        this.context = context
    }
}
