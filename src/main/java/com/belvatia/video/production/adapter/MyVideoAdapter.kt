/*
 * Lists saved videos by file name. Tapping a name calls Listener.onItemClick, and tapping the
 * delete button deletes that item's file. The adapter removes the row at once and calls onEmpty
 * once the last row has gone.
 */
package com.belvatia.video.production.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.video.production.R
import com.belvatia.video.production.entity.MyVideoModel
import com.belvatia.video.production.util.FileUtils

class MyVideoAdapter(list: List<MyVideoModel>) : RecyclerView.Adapter<MyVideoAdapter.Holder>() {

    interface Listener {
        fun onItemClick(item: MyVideoModel)
        fun onEmpty()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById<TextView>(R.id.tv_name)
        val delete: View = view.findViewById<View>(R.id.btn_delete)
    }

    /**
     * toMutableList makes a new list, so removing rows leaves the caller's list alone.
     */
    private val items = list.toMutableList()
    private var listener: Listener? = null

    fun setListener(l: Listener) {
        listener = l
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_video, parent, false))
        holder.name.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(items[position])
        }
        holder.delete.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // The row is removed whether or not the file deletion succeeds.
            FileUtils.deleteFile(items.removeAt(position).path)
            notifyItemRemoved(position)
            // Checked after each delete, so onEmpty fires at the moment the list becomes empty.
            if (items.isEmpty()) listener?.onEmpty()
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = items[position].name
        // Clears any horizontal offset a recycled row view may still carry.
        holder.name.translationX = 0f
    }
}
