/*
 * Robolectric tests for the editing screens that produce real files. Each test opens a screen
 * through its own start() helper and feeds it clips from clip(), with frame metadata and durations
 * registered on the Robolectric media shadows. It presses the save button and reads the saved path
 * from the resulting toast. The ffprobe and ffmpeg command-line tools then check the outputs, so
 * both must be runnable by name. Other tests cover the main grid's picker flow and use counter,
 * the mirror preview's player, the cc crop frame for rotated clips, slides to video, and the
 * my-videos list.
 */
package com.belvatia.video.production

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.media.MediaPlayer
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.video.production.TestSupport.clip
import com.belvatia.video.production.TestSupport.findText
import com.belvatia.video.production.TestSupport.image
import com.belvatia.video.production.TestSupport.next
import com.belvatia.video.production.TestSupport.readable
import com.belvatia.video.production.TestSupport.views
import com.belvatia.video.production.TestSupport.waitFor
import com.belvatia.video.production.activity.MainActivity
import com.belvatia.video.production.activity.MyVideoActivity
import com.belvatia.video.production.activity.function.*
import com.belvatia.video.production.adapter.ImageAdapter
import com.belvatia.video.production.ads.AdConfig
import com.belvatia.video.production.video.view.VideoSliceSeekBar
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.PictureVideoPlayActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import kotlin.math.abs
import kotlin.math.max

/** The editing jobs: main screen to picker to editor, the ten editors, slides to video, my videos. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {

    /** Runs a screen's own start(context, ...) and opens the activity it asked for. */
    @Suppress("UNCHECKED_CAST")
    private fun open(starter: (Context) -> Unit): Activity {
        // The start helper only records an intent on the shadow context, so this builds that
        // activity from the intent, extras included.
        starter(App.getContext())
        val intent = shadowOf(App.getContext()).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Runs action, waits for the ffmpeg result's toast and returns the path it reports as saved. */
    private fun saved(action: () -> Unit): String {
        // Counting toasts first keeps an earlier toast from being taken as this action's result.
        val shown = ShadowToast.shownToastCount()
        action()
        waitFor { ShadowToast.shownToastCount() > shown }
        val text = ShadowToast.getTextOfLatestToast()
        assertTrue(text, text.startsWith("已保存到："))
        // Strips the saved-to prefix and checks that the file at that path can be read.
        return text.removePrefix("已保存到：").also { assertTrue(it, readable(it)) }
    }

    private fun probe(path: String, stream: String, entries: String): String {
        // csv=p=0 prints only the values, comma-joined, such as "128,96,2.500000" for
        // width,height,duration.
        val p = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=$entries",
            "-of", "csv=p=0", path).start()
        return p.inputStream.bufferedReader().readText().trim()
    }

    @Test
    fun mainOpensPickerThenEditorAndCountsUses() {
        clip("a")
        clip("b")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<RecyclerView>(R.id.recycler_main)
        // Reads the AllUseCount counter from the preferences file named by USE_RECORD_KEY.
        val uses = { main.getSharedPreferences(AdConfig.USE_RECORD_KEY, 0).getInt("AllUseCount", 0) }
        // Taps, ticks the rows in the picker and confirms; gives the editor's intent and the picked paths.
        fun pick(tap: View, vararg rows: Int): Pair<Intent, List<String>> {
            tap.performClick()
            val decor = next(main, PictureSelectorActivity::class.java).window.decorView
            assertNotNull(findText(decor, "选择视频"))
            // The picker holds a single ListView of clip files, and rows are ticked in the given
            // order.
            val list = views(decor).filterIsInstance<ListView>().single()
            rows.forEach { list.performItemClick(null, it, 0) }
            findText(decor, "确定")!!.performClick()
            // Paths come back in tap order, which the joiner check relies on.
            return shadowOf(main).nextStartedActivity to rows.map { (list.getItemAtPosition(it) as File).path }
        }
        // Grid item 0 opens the GIF editor with the picked clip's path as videoPath.
        val (gif, gifClip) = pick(grid.getChildAt(0), 1)
        assertEquals(ToGifActivity::class.java.name, gif.component!!.className)
        assertEquals(gifClip[0], gif.getStringExtra("videoPath"))
        assertEquals(0, uses()) // item 0 is never counted
        val (cc, ccClip) = pick(main.findViewById(R.id.btnSetting), 0)
        assertEquals(CcActivity::class.java.name, cc.component!!.className)
        assertEquals(ccClip[0], cc.getStringExtra("videoPath"))
        assertEquals(1, uses()) // the free use
        // Later uses go through openPage(true, true): the ad stand-in closes at once and the picker opens.
        val (join, joinClips) = pick(grid.getChildAt(4), 1, 0)
        assertEquals(JoinerActivity::class.java.name, join.component!!.className)
        // Rows 1 and then 0 reach the joiner as a list in that same tap order.
        assertEquals(joinClips, join.getStringArrayListExtra("videoPaths"))
        assertEquals(1, uses())
    }

    @Test
    fun eachEditorSavesAReadableOutput() {
        val a = clip("a")
        val b = clip("b")
        // A 2.5 s clip checks that the fractional second survives the crop editor.
        val fractional = clip("c", 2.5)
        // Clip a and the fractional clip are given unrotated 160 by 120 frame metadata; clip b is
        // only joined.
        for (path in listOf(a, fractional)) for ((key, value) in listOf(METADATA_KEY_VIDEO_WIDTH to "160",
                METADATA_KEY_VIDEO_HEIGHT to "120", METADATA_KEY_VIDEO_ROTATION to "0")) ShadowMediaMetadataRetriever.addMetadata(path, key, value)
        // Durations in milliseconds for the shadow player: 2000 for a and 2500 for the fractional
        // clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), ShadowMediaPlayer.MediaInfo(2000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fractional), ShadowMediaPlayer.MediaInfo(2500, 0))
        // The player reports the clip ready: the screen sets its range bar to the whole clip.
        val ready = { e: Activity ->
            val player = MediaPlayer().apply { setDataSource(e.intent.getStringExtra("videoPath")); prepare() }
            shadowOf(e.findViewById<VideoView>(R.id.video_view)).onPreparedListener.onPrepared(player)
        }
        // Each entry pairs a launcher with a step run on the opened screen; ready fires the
        // VideoView's prepared listener by hand with a player prepared on the screen's clip. List
        // order fixes the outs indices checked below: 0 GIF, 3 crop, 6 rotate, 8 mute, 9 cc.
        val editors: List<Pair<(Context) -> Unit, (Activity) -> Unit>> = listOf(
            { c: Context -> ToGifActivity.start(c, a) } to ready,
            { c: Context -> MirrorActivity.start(c, a) } to {},
            { c: Context -> InvertedActivity.start(c, a) } to {},
            { c: Context -> CroperActivity.start(c, fractional) } to ready,
            { c: Context -> JoinerActivity.start(c, arrayListOf(a, b)) } to {},
            { c: Context -> SlowFastActivity.start(c, a) } to {},
            { c: Context -> RotateActivity.start(c, a) } to { e: Activity ->
                e.findViewById<TextView>(R.id.tv_option).performClick() // 90°
            },
            { c: Context -> CutterActivity.start(c, a) } to { e: Activity ->
                e.findViewById<VideoSliceSeekBar>(R.id.video_seek_bar).run { setMaxValue(2000); setRightProgress(1000) }
            },
            { c: Context -> MuteActivity.start(c, a) } to {},
            { c: Context -> CcActivity.start(c, a) } to { e: Activity ->
                ready(e)
                // After ready, the right thumb moves to 1000 so only the first second is kept.
                e.findViewById<VideoSliceSeekBar>(R.id.video_seek_bar).setRightProgress(1000)
            },
        )
        // Each editor is opened, prepared and saved in turn, and outs holds the saved paths in
        // list order.
        val outs = editors.map { (starter, prepare) ->
            val editor = open(starter)
            prepare(editor)
            saved { findText(editor.window.decorView, "处理并保存")!!.performClick() }
        }
        // The GIF goes to picturePath, and every other output goes to videoPath.
        assertEquals(App.getContext().picturePath, File(outs[0]).parent)
        outs.drop(1).forEach { assertEquals(App.getContext().videoPath, File(it).parent) }
        // The crop editor keeps the whole clip, fractional second too.
        assertTrue(probe(outs[3], "v", "width,height,duration").startsWith("128,96,2.5"))
        // Rotating by 90° turns the 160 by 120 frame into 120 by 160.
        assertEquals("120,160", probe(outs[6], "v", "width,height"))
        // The muted output has no audio stream, so the probe prints nothing.
        assertEquals("", probe(outs[8], "a", "index"))
        // Cc keeps the first second and the crop window's default (80 % of each side).
        assertTrue(probe(outs[9], "v", "width,height,duration").startsWith("128,96,1."))
    }

    /** The mean colour of the first frame's left strip, as red, green, blue. */
    private fun leftStrip(path: String): List<Int> = ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", path, "-vf",
        "crop=16:ih:0:0,scale=1:1", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start()
        .inputStream.readBytes().map { it.toInt() and 0xff }

    @Test
    fun mirrorPreviewKeepsItsPlaceAndSavesAsShown() {
        val a = clip("a")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), ShadowMediaPlayer.MediaInfo(2000, 0))
        val players = mutableListOf<MediaPlayer>()
        // Every MediaPlayer created from here on is recorded, so the screen's own player can be
        // inspected.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        MirrorActivity.start(App.getContext(), a)
        val screen = Robolectric.buildActivity(MirrorActivity::class.java, shadowOf(App.getContext()).nextStartedActivity).setup()
        val mirror = screen.get()
        val texture = mirror.findViewById<TextureView>(R.id.texture_view)
        val surface = SurfaceTexture(0)
        // Calling the listener with a 300 by 300 surface lets the screen create its player, and
        // exactly one is expected.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(surface, 300, 300)
        val player = players.single()
        val bar = mirror.findViewById<SeekBar>(R.id.seek_bar)
        val play = mirror.findViewById<View>(R.id.playButton)
        play.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        play.performClick() // a pause mid-clip, the progress poll pending
        // The position at the pause, which the bar and the player are compared with after the
        // activity's pause and resume.
        val paused = player.currentPosition
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle() // the player's seek completes
        // Kept, not taken for the end: the bar within one 50 ms poll of it.
        assertTrue(listOf(bar.progress, player.currentPosition).all { paused - it in 0..50 })
        // Dragged while paused: play goes on from there.
        bar.progress = 1500
        // Setting progress in code does not fire onStopTrackingTouch, so the end of the drag is
        // delivered by hand.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        play.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Play resumes from the dragged spot, so the bar and the player both read 1500.
        assertEquals(listOf(1500, 1500), listOf(bar.progress, player.currentPosition))
        // Mirroring turned off in the preview: the saved video is not flipped.
        mirror.findViewById<View>(R.id.mirror).performClick()
        val out = saved { findText(mirror.window.decorView, "处理并保存")!!.performClick() }
        // leftStrip crops a 16-pixel-wide band at the left of the first frame, scales it to one
        // pixel and returns its three rgb24 bytes as unsigned ints. Each channel must lie within
        // 24 of the source's.
        leftStrip(out).zip(leftStrip(a)).forEach { (o, i) -> assertTrue("$o ~ $i", abs(o - i) < 24) }
        // Leaving the screen, paused: the player is released.
        screen.pause()
        texture.surfaceTextureListener!!.onSurfaceTextureDestroyed(surface)
        // The activity pause plus the surface destruction releases the player, leaving it in the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun ccCropViewTakesTheTurnedFramesShape() {
        // Stored landscape, then portrait, each turned 90° and smaller than the crop area.
        for ((w, h) in listOf(160 to 120, 120 to 160)) {
            val path = clip("r$w")
            for ((key, value) in listOf(METADATA_KEY_VIDEO_WIDTH to "$w", METADATA_KEY_VIDEO_HEIGHT to "$h",
                    METADATA_KEY_VIDEO_ROTATION to "90")) ShadowMediaMetadataRetriever.addMetadata(path, key, value)
            val cc = open { CcActivity.start(it, path) }
            // The scale fits the longer stored side into the container width. For 160 by 120, the
            // crop box is 120 × scale wide and 160 × scale tall, because rotation 90 turns the
            // frame.
            val scale = cc.findViewById<View>(R.id.fl_container).layoutParams.width.toFloat() / max(w, h)
            val crop = cc.findViewById<View>(R.id.crop_view).layoutParams
            assertEquals(listOf((h * scale).toInt(), (w * scale).toInt()), listOf(crop.width, crop.height))
        }
    }

    @Test
    fun missingVideoShowsErrorAndCloses() {
        // The path has no file behind it, so the editor shows its error toast and finishes.
        val editor = open { InvertedActivity.start(it, "/sdcard/none.mp4") }
        assertEquals("视频地址有误！", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
    }

    @Test
    fun imageOrderCopiesSlidesThenMakesVideo() {
        val images = arrayListOf(LocalMedia(image("p1.jpg")), LocalMedia(image("p2.png")))
        val order = Robolectric.buildActivity(ImageOrderActivity::class.java,
            Intent(App.getContext(), ImageOrderActivity::class.java).putParcelableArrayListExtra("images", images)).setup().get()
        val adapter = order.findViewById<RecyclerView>(R.id.recycler_image_order).adapter as ImageAdapter
        val nextButton = order.findViewById<View>(R.id.btnNext)
        // With an empty list, next refuses with a toast and starts nothing.
        adapter.setList(emptyList())
        nextButton.performClick()
        assertEquals("请选择图片！", ShadowToast.getTextOfLatestToast())
        adapter.setList(images)
        nextButton.performClick()
        waitFor { shadowOf(order).peekNextStartedActivity() != null }
        // Slides are copied into tempPath as numbered .jpg files, the PNG included.
        assertEquals(listOf("slide_00001.jpg", "slide_00002.jpg"), File(App.getContext().tempPath).list()!!.sorted())
        // next launches the video screen, and its run ends with the saved toast.
        val video = saved { next(order, ToVideoActivity::class.java) }
        assertEquals(App.getContext().videoPath, File(video).parent)
        // The output name ends in upper-case .MP4.
        assertTrue(video.endsWith(".MP4"))
        // One second a slide, each read by its content: the PNG slide too.
        assertTrue(probe(video, "v", "duration").startsWith("2."))
    }

    @Test
    fun myVideosPlayAndDelete() {
        val dir = App.getContext().videoPath
        // Two copies of one clip are placed under fixed names in videoPath.
        val files = listOf("VID_A.MP4", "VID_B.MP4").map { File(clip("a")).copyTo(File(dir, it)) }
        val screen = Robolectric.buildActivity(MyVideoActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_my_videos)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val names = rows.map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
        // Names are sorted before comparing, so the list's own order is not assumed.
        assertEquals(files.map { it.name }, names.sorted())
        rows[0].findViewById<View>(R.id.tv_name).performClick()
        val play = shadowOf(screen).nextStartedActivity
        assertEquals(PictureVideoPlayActivity::class.java.name, play.component!!.className)
        // Tapping a row's name plays that row's file through PictureVideoPlayActivity.
        assertEquals(File(dir, names[0]).path, play.getStringExtra("videoPath"))
        val empty = screen.findViewById<View>(R.id.layout_empty)
        // Rows are captured before any delete. After each delete the file is gone, and the empty
        // layout shows only once the last row is removed.
        for ((i, row) in rows.withIndex()) {
            row.findViewById<View>(R.id.btn_delete).performClick()
            assertFalse(File(dir, names[i]).exists())
            assertEquals(i == rows.lastIndex, empty.visibility == View.VISIBLE)
        }
    }
}
