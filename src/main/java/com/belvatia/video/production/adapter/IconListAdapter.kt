/*
 * Shows a list of drawable resource ids as padded, full-width images in a RecyclerView. Taps go to
 * the listener set through setOnItemClickListener, together with the adapter, the tapped view and
 * its position.
 */
package com.belvatia.video.production.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class IconListAdapter(private val icons: ArrayList<Int>) : RecyclerView.Adapter<IconListAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private var listener: ((IconListAdapter, View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (adapter: IconListAdapter, view: View, position: Int) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = icons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 6 dp of padding turned into pixels, e.g. 18 at density 3.
        val pad = (6 * parent.resources.displayMetrics.density).toInt()
        val image = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adjustViewBounds = true
            setPadding(pad, pad, pad, pad)
        }
        val holder = Holder(image)
        // The position is read when the tap happens, not at bind time, so it stays right after
        // items move. A holder that is no longer bound gives NO_POSITION, and the tap is dropped.
        image.setOnClickListener { v ->
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.invoke(this, v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.setImageResource(icons[position])
    }
}
