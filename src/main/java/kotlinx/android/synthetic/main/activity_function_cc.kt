// The view properties of activity_function_cc.xml, as the Kotlin Android Extensions plugin made them.
package kotlinx.android.synthetic.main.activity_function_cc

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.video.production.R
import com.belvatia.video.production.video.view.VideoSliceSeekBar
import com.edmodo.cropper.CropImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each property is a getter that runs findViewById on the receiving activity at every read, with
 * nothing cached. Because they are declared on Activity, they compile for any activity, but they
 * find a view only where the current layout has that id.
 */
val Activity.topbar: QMUITopBarLayout get() = findViewById(R.id.topbar)
val Activity.crop_view: CropImageView get() = findViewById(R.id.crop_view)
val Activity.fl_container: FrameLayout get() = findViewById(R.id.fl_container)
val Activity.recycler_croper: RecyclerView get() = findViewById(R.id.recycler_croper)
val Activity.video_view: VideoView get() = findViewById(R.id.video_view)
/**
 * Typed as the app's VideoSliceSeekBar, so callers reach its range methods directly.
 */
val Activity.video_seek_bar: VideoSliceSeekBar get() = findViewById(R.id.video_seek_bar)
val Activity.tv_time1: TextView get() = findViewById(R.id.tv_time1)
val Activity.tv_time2: TextView get() = findViewById(R.id.tv_time2)
val Activity.tv_video_cutter_time: TextView get() = findViewById(R.id.tv_video_cutter_time)
val Activity.ivStart: ImageView get() = findViewById(R.id.ivStart)
