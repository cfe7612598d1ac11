/*
 * Lists alarm events as rows showing time, type, name, camera and data, and passes the tapped
 * AlarmEvent to onclick. Camera names come from a separate (id, name) list supplied through
 * submitCameraList. That call does not redraw, so rows bound before the camera list arrives keep
 * their old camera text until they are bound again.
 */
package com.zenveria.android.viewer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.databinding.ItemEventsListBinding
import com.zenveria.android.viewer.model.AlarmEvent

class EventsListAdapter(private val onclick: (event:AlarmEvent)-> Unit):
    RecyclerView.Adapter<EventsListAdapter.EventsListViewHolder>(){

    private val eventList: MutableList<AlarmEvent> = mutableListOf()
    /**
     * Maps a source id to a camera name; lookups take the first pair with a matching id.
     */
    private val cameraPair: MutableList<Pair<Int,String>> = mutableListOf()

    override fun getItemCount(): Int = eventList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsListViewHolder {
        val binding = ItemEventsListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return EventsListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EventsListViewHolder, position: Int) {
        holder.binding.apply {
            dateTv.text = eventList[position].dateTime.toString("HH:mm:ss")

            upperTv.text = eventList[position].eventType.name

            rightTop.text = eventList[position].eventName

            // Only the first source is looked up; when no pair has that id, the text is set to
            // null and the camera field shows nothing.
            lowerTv.text = cameraPair.find { eventList[position].sources[0] == it.first }?.second

            rightBot.text = eventList[position].eventData

            root.setOnClickListener {
                onclick(eventList[position])
            }
        }
    }

    fun submitList(list: List<AlarmEvent>){
        eventList.clear()
        eventList.addAll(list)
        notifyDataSetChanged()
    }

    fun submitCameraList(list: List<Pair<Int,String>>){
        cameraPair.clear()
        cameraPair.addAll(list)
    }

    class EventsListViewHolder(val binding: ItemEventsListBinding):RecyclerView.ViewHolder(binding.root)
}
