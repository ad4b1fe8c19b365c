/*
 * Wallpaper entry with cover and video URLs, a lock flag and a progress value, readable by Gson
 * and passable between Android components as a Parcelable.
 */
package com.selleno.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Wallpaper implements Parcelable {

    public static final String EXTRA_NAME = "Wallpaper";

    public String cover_url;

    public String video_url;

    public boolean is_locked;

    /**
     * Not written to the parcel, so a copy passed through an Intent arrives with progress 0.
     */
    public int progress;

    /**
     * Gson and the CREATOR both build instances through this empty constructor.
     */
    public Wallpaper() {
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getProgress() {
        return progress;
    }

    public String getVideo_url() {
        return video_url;
    }

    public boolean isIs_locked() {
        return is_locked;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            // Reads in the exact order writeToParcel writes: cover, video, then the lock flag as
            // an int.
            Wallpaper object = new Wallpaper();
            object.cover_url = in.readString();
            object.video_url = in.readString();
            // Any positive int counts as locked; writeToParcel stores 1 or 0.
            object.is_locked = in.readInt() > 0;
            return object;
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cover_url);
        dest.writeString(this.video_url);
        dest.writeInt(this.is_locked ? 1 : 0);
    }
}
