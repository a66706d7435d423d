/*
 * Lists saved videos from MyVideoModel.getModels in a vertical list. Tapping an item hands its
 * path to PictureSelector, and an empty layout shows whenever the adapter holds no items.
 */
package com.belvatia.video.production.activity

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.luck.picture.lib.PictureSelector
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.R
import com.belvatia.video.production.adapter.MyVideoAdapter
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.entity.MyVideoModel
import com.belvatia.video.production.view.SlideRecyclerView

class MyVideoActivity : BaseActivity() {

    private lateinit var adapter: MyVideoAdapter

    /**
     * Toggles the empty layout from adapter.itemCount, so it must run after adapter is assigned;
     * with 0 items the layout shows, and with 1 or more it is gone.
     */
    private fun refreshEmptyView() {
        findViewById<LinearLayout>(R.id.layout_empty).visibility =
            if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_video
    }

    override fun setupViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("我的视频")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }

        adapter = MyVideoAdapter(MyVideoModel.getModels())
        adapter.setListener(object : MyVideoAdapter.Listener {
            override fun onItemClick(item: MyVideoModel) {
                PictureSelector.create(this@MyVideoActivity).b(item.getPath())
            }

            // Rechecks visibility whenever the adapter reports onEmpty; the initial state is set
            // at the end of setupViews.
            override fun onEmpty() {
                refreshEmptyView()
            }
        })
        findViewById<SlideRecyclerView>(R.id.recycler_my_videos).layoutManager = LinearLayoutManager(this)
        findViewById<SlideRecyclerView>(R.id.recycler_my_videos).adapter = adapter
        refreshEmptyView()
    }
}
