// Stand-in for PictureSelector's video player screen (not served): plays the "videoPath" file in a VideoView.
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class PictureVideoPlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
        String path = getIntent().getStringExtra("videoPath");
        if (path == null) { finish(); return; }
        video.setMediaController(new MediaController(this));
        video.setVideoPath(path);
        video.start();
    }
}
