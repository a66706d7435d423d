/*
 * Wraps one saved video file, and builds the list of saved videos from App's video folder, sorted
 * newest first by last-modified time, for display by name and path.
 */
package com.belvatia.video.production.entity;

import com.belvatia.video.production.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A video saved in the app's video folder. */
public class MyVideoModel {

    private final File file;

    public MyVideoModel(File file) {
        this.file = file;
    }

    /** The saved videos, newest first. */
    public static List<MyVideoModel> getModels() {
        // File::isFile leaves out subfolders.
        File[] files = new File(App.getContext().getVideoPath()).listFiles(File::isFile);
        List<MyVideoModel> models = new ArrayList<>();
        // listFiles gives null when the folder cannot be read, and an empty list comes back in
        // that case.
        if (files == null) return models;
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) models.add(new MyVideoModel(f));
        return models;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    public String getName() {
        return file.getName();
    }
}
