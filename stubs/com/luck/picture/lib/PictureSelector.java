// Stand-in for the PictureSelector library's entry point (not served): opens the picker or plays a video.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) { this.activity = activity; }

    public static PictureSelector create(Activity activity) { return new PictureSelector(activity); }

    public PictureSelectionModel f(int chooseMimeType) { return new PictureSelectionModel(activity, chooseMimeType); }

    public void b(String videoPath) {
        activity.startActivity(new Intent(activity, PictureVideoPlayActivity.class).putExtra("videoPath", videoPath));
    }
}
