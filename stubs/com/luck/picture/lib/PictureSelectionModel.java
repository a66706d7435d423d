// Stand-in for PictureSelector's selection options (not served): type, counts, mode, style, preselection.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    final Activity activity;
    final int mimeType;
    ImageEngine engine;
    OnResultCallbackListener<LocalMedia> listener;
    int maxVideo, minVideo, max = 9, min = 1, mode = 2, style;
    final List<String> selected = new ArrayList<>();

    PictureSelectionModel(Activity activity, int mimeType) { this.activity = activity; this.mimeType = mimeType; }

    public void a(OnResultCallbackListener<LocalMedia> listener) {
        this.listener = listener;
        PictureSelectorActivity.pending = this;
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class));
    }

    public PictureSelectionModel b(ImageEngine engine) { this.engine = engine; return this; }

    public PictureSelectionModel c(int maxVideo) { this.maxVideo = maxVideo; return this; }

    public PictureSelectionModel c(boolean camera) { return this; } // the stand-in has no camera entry

    public PictureSelectionModel d(int max) { this.max = max; return this; }

    public PictureSelectionModel e(int minVideo) { this.minVideo = minVideo; return this; }

    public PictureSelectionModel f(int min) { this.min = min; return this; }

    public PictureSelectionModel g(int mode) { this.mode = mode; return this; }

    public PictureSelectionModel i(int mode) { return g(mode); }

    public PictureSelectionModel h(int style) { this.style = style; return this; }

    public PictureSelectionModel j(int style) { return h(style); }

    public PictureSelectionModel h(List<LocalMedia> list) {
        selected.clear();
        if (list != null) for (LocalMedia m : list) selected.add(m.getPath());
        return this;
    }
}
