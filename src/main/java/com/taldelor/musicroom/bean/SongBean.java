/*
 * Song record with an id, a title, two lyric strings, an artist and a sang flag. As a Parcelable
 * it can be passed between Android components.
 */
package com.taldelor.musicroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The no-arg constructor is for the JSON converter; the other reads from a Parcel.
 */
public class SongBean implements Parcelable {

    public int id;
    public String title;
    public String lyric0;
    public String lyric1;
    public String artist;
    public boolean sang;

    public SongBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misreads every later field.
     */
    protected SongBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        lyric0 = in.readString();
        lyric1 = in.readString();
        artist = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        sang = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(lyric0);
        dest.writeString(lyric1);
        dest.writeString(artist);
        dest.writeByte((byte) (sang ? 1 : 0));
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances, or arrays of them, from a
     * Parcel.
     */
    public static final Creator<SongBean> CREATOR = new Creator<SongBean>() {
        @Override
        public SongBean createFromParcel(Parcel in) {
            return new SongBean(in);
        }

        @Override
        public SongBean[] newArray(int size) {
            return new SongBean[size];
        }
    };
}
