/*
 * Parcelable holder for a substop's display name and its audio, image and transcript values, built
 * by TTour from the substops table rows.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A substop of a room: an extra story with its own audio.
 */
public class TMansionSubstop implements Parcelable {
    private String mDisplayName; //stopname
    private String mAudioPath; //audiopath
    private String mImagePath; //imagepath
    private String mTranscript; //transcript

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one order
     * without the other swaps fields silently.
     */
    public static final Parcelable.Creator<TMansionSubstop> CREATOR = new Parcelable.Creator<TMansionSubstop>() {

        public TMansionSubstop createFromParcel(Parcel in) {
            return new TMansionSubstop(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public TMansionSubstop[] newArray(int size) {
            return new TMansionSubstop[size];
        }
    };

    public TMansionSubstop(String displayName, String audioPath, String imagePath, String transcript) {
        mDisplayName = displayName;
        mAudioPath = audioPath;
        mImagePath = imagePath;
        mTranscript = transcript;
    }

    /**
     * This write order is the contract with CREATOR: name, audio, image, transcript.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDisplayName);
        dest.writeString(mAudioPath);
        dest.writeString(mImagePath);
        dest.writeString(mTranscript);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getTranscript() {
        return mTranscript;
    }

    /**
     * Nulls every field in place, so anyone still holding this object then reads null from every
     * getter.
     */
    public void clear() {
        mDisplayName = null;
        mAudioPath = null;
        mImagePath = null;
        mTranscript = null;
    }
}
