/*
 * Lists coding profiles by name in a RecyclerView and passes the position of a tapped row to the
 * callback given at construction. submitList swaps the whole backing list and redraws every row.
 */
package com.zenveria.android.encoder.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.LayoutItemEncoderProfileBinding
import com.zenveria.android.encoder.model.CodingProfile

class ProfileListAdapter(val onclick: (position: Int) -> Unit) :
    RecyclerView.Adapter<ProfileListAdapter.ProfileListViewHolder>() {

    var profileList: MutableList<CodingProfile> = mutableListOf<CodingProfile>()

    class ProfileListViewHolder( val binding: LayoutItemEncoderProfileBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileListViewHolder {
        val binding =
            LayoutItemEncoderProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProfileListViewHolder(binding)
    }

    fun submitList(list: List<CodingProfile>) {
        // The caller's items are copied into the adapter's own list, so changes to the caller's
        // list show only after another submitList.
        profileList.clear()
        profileList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProfileListViewHolder, position: Int) {
        holder.binding.profileName.text = profileList[position].name

        // The lambda captures the position at bind time, and that value is what onclick receives.
        holder.itemView.setOnClickListener {
            onclick(position)
        }
    }

    override fun getItemCount(): Int = profileList.size


}
