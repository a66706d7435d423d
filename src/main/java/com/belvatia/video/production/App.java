/*
 * Keeps the running Application in a static field for getContext, and hands out the video, picture
 * and temp folders inside its external files directory, creating each one on request.
 */
package com.belvatia.video.production;

import android.app.Application;

import com.belvatia.video.production.config.AppConfig;

import java.io.File;

import m.f.i.r;

public class App extends Application {

    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getContext gives null until the Application has started.
        context = this;
        r.setBaseUrl(AppConfig.INSTANCE.getServerBaseUrl());
    }

    // Each folder is created on first use, so it exists before anything is saved into it.
    private String folder(String name) {
        File dir = new File(getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir.getPath();
    }

    public String getVideoPath() {
        return folder("video");
    }

    public String getPicturePath() {
        return folder("picture");
    }

    public String getTempPath() {
        return folder("temp");
    }
}
