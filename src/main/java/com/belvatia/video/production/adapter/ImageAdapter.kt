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

    private val items: MutableList<LocalMedia> = list.filterIsInstance<LocalMedia>().toMutableList()

    fun p(): MutableList<LocalMedia> = items

    fun M(list: List<LocalMedia>) {
        val copy = ArrayList(list)
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    fun U() = DragSort()

    inner class DragSort {
        fun m(recyclerView: RecyclerView) {
            val dirs = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(dirs, 0) {
                override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                    val a = from.bindingAdapterPosition
                    val b = to.bindingAdapterPosition
                    if (a == RecyclerView.NO_POSITION || b == RecyclerView.NO_POSITION) return false
                    Collections.swap(items, a, b)
                    notifyItemMoved(a, b)
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
            }).attachToRecyclerView(recyclerView)
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.displayMetrics.widthPixels / spanCount
        val image = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.image).load(items[position].path).into(holder.image)
    }
}
