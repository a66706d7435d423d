// Stand-in for PictureSelector's LocalMedia (not served): a picked file's path.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    private String path;

    public LocalMedia(String path) { this.path = path; }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    @Override
    public int describeContents() { return 0; }

    /**
     * Only the path is written to the parcel here, unlike PictureSelector's LocalMedia, which also
     * carries fields such as mime type and duration.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(path); }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        public LocalMedia createFromParcel(Parcel in) { return new LocalMedia(in.readString()); }

        public LocalMedia[] newArray(int size) { return new LocalMedia[size]; }
    };
}
