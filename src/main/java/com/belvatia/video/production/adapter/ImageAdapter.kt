/*
 * Shows picked media as square, center-cropped Glide thumbnails in a grid of spanCount columns,
 * and lets the user drag them into a new order. The drag callback rearranges data in place, so
 * reading data after a drag gives the order the user set.
 */
package com.belvatia.video.production.adapter

import android.os.Parcelable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import java.util.Collections

class ImageAdapter(list: List<Parcelable>, private val spanCount: Int) :
    RecyclerView.Adapter<ImageAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * Items of the list that are not LocalMedia are dropped.
     */
    val data: MutableList<LocalMedia> = list.filterIsInstance<LocalMedia>().toMutableList()

    fun setList(list: List<LocalMedia>) {
        /**
         * The list is copied first, so passing data itself does not end up cleared before its
         * items are re-added.
         */
        val copy = ArrayList(list)
        data.clear()
        data.addAll(copy)
        notifyDataSetChanged()
    }

    val draggableModule = DraggableModule()

    inner class DraggableModule {
        fun attachToRecyclerView(recyclerView: RecyclerView) {
            // Drags are allowed in all four directions, as a grid needs. The swipe directions are
            // 0, so swiping is off.
            val dirs = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(dirs, 0) {
                override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                    val fromPosition = from.bindingAdapterPosition
                    val toPosition = to.bindingAdapterPosition
                    if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) return false
                    Collections.swap(data, fromPosition, toPosition)
                    notifyItemMoved(fromPosition, toPosition)
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
            }).attachToRecyclerView(recyclerView)
        }
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Each cell is the screen width divided by spanCount on both sides, e.g. 1080 / 4 = 270
        // pixels.
        val size = parent.resources.displayMetrics.widthPixels / spanCount
        val image = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.image).load(data[position].path).into(holder.image)
    }
}
