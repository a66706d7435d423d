// The view properties of activity_function_to_gif.xml, as the Kotlin Android Extensions plugin made them.
package kotlinx.android.synthetic.main.activity_function_to_gif

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.belvatia.video.production.R
import com.belvatia.video.production.video.view.VideoSliceSeekBar
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * video_view, video_seek_bar, tv_time1, tv_time2 and tv_video_cutter_time are also declared in the
 * activity_function_cc package. A caller gets the set from whichever package it imports, each a
 * fresh lookup per read.
 */
val Activity.top_bar: QMUITopBarLayout get() = findViewById(R.id.top_bar)
val Activity.video_view: VideoView get() = findViewById(R.id.video_view)
val Activity.video_seek_bar: VideoSliceSeekBar get() = findViewById(R.id.video_seek_bar)
val Activity.tv_time1: TextView get() = findViewById(R.id.tv_time1)
val Activity.tv_time2: TextView get() = findViewById(R.id.tv_time2)
val Activity.tv_video_cutter_time: TextView get() = findViewById(R.id.tv_video_cutter_time)
val Activity.btn_play: ImageView get() = findViewById(R.id.btn_play)
