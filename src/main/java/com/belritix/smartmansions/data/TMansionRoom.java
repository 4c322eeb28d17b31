/*
 * Holds one room stop of a mansion tour. It keeps text fields for numbering, floor, media and map
 * paths, coordinates, marker and display text, plus a play count, a multiplay flag, a set value
 * and a list of TMansionSubstop objects. Because it is Parcelable, a room can be passed between
 * Android components, and writeToParcel and the Parcel constructor must keep exactly the same
 * field order. Flags arrive as strings and count as true only when they equal "1". canPlayStop
 * combines the play count and the multiplay flag to decide replay, and clear releases the substops
 * and nulls the string fields.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

/**
 * The TMansionRoom class contains all the necessary info about a particular room stop.
 * It holds information about -
 * 1. Room Number,Floor Number,Floor Name.
 * 2. Room audiopath,imagepath,transcriptpath.
 * 3. Room Lattitude,Longitude, AudioPlayback,Marker ImagePath,Radius.
 * 4. Room features like multiplay,stopplaycount, value Set.
 * 5. ArrayList of Substops.
 *
 */
public class TMansionRoom implements Parcelable {

    private String mRoomNumber; //Room Number
    private String mFloorNumber; //Floor
    private String mFloorName; //Floor Name
    /**
     * Null after the no-argument constructor, but always a non-null list after unparcelling; clear
     * empties it and clears each element.
     */
    private ArrayList<TMansionSubstop> mSubstops; //Substop

    private String mAudioPath; //audiopath
    private String mImagePath; //imagepath
    private String mMapPath; //mappath
    private String mTranscript; //transcript
    private String mRoomTitle; //stoptitle

    private String mSubstopText; //substoptext
    private String mRoomLattitude; //lat
    private String mRoomLongitude; //lon
    /**
     * Raw string flag; getRoomAutoplayFeature treats only "1" as true.
     */
    private String mRoomAutoAudio; //isAutoPlaying
    private String mRoomMarkerPath; //markerImgPath
    /**
     * Stored as a string, as are the latitude and longitude, so no numeric range is enforced here.
     */
    private String mRoomMarkerRadius; //radius
    /**
     * Starts at 0 and, together with mMultiPlay, decides canPlayStop.
     */
    private int mStopPlayCount; //stopPlayCount - How many times this stop has been played
    private boolean mMultiPlay; //multiplay
    private int mSetValue; //Set
    /**
     * Neither non-Parcel constructor assigns this; only the setter and unparcelling do.
     */
    private String mAvailableText; //Availability text of the stop shown to the user.

    // Required by Parcelable to recreate the object, individually or as arrays.
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        // Delegates to the Parcel constructor, so it depends on the same read order.
        public TMansionRoom createFromParcel(Parcel in) {

            return new TMansionRoom(in);
        }

        // Returns an array of the given size whose slots are all null.
        public TMansionRoom[] newArray(int size) {

            return new TMansionRoom[size];
        }

    };

    //Default constructor
    public TMansionRoom() {

        mRoomNumber = null;
        mFloorNumber = null;
        mFloorName = null;
        mSubstops = null;

        mAudioPath = null;
        mImagePath = null;
        mMapPath = null;
        mTranscript = null;
        mRoomTitle = null;

        mSubstopText = null;
        mRoomLattitude = null;
        mRoomLongitude = null;
        mRoomAutoAudio = null;
        mRoomMarkerPath = null;
        mRoomMarkerRadius = null;

        mStopPlayCount = 0;
        // Multiplay starts on here, so a room built this way can be replayed until setMultiPlay
        // receives anything other than "1".
        mMultiPlay = true;
        mSetValue = 0;
    }

    //Parametrized constructor
    public TMansionRoom(String a_RoomNumber, String a_FloorNumber, String a_FloorName, ArrayList<TMansionSubstop> a_Substops,
                        String a_AudioPath, String a_ImagePath, String a_MapPath, String a_TranscriptPath, String a_RoomTitle,
                        String a_SubstopText, String a_RoomLattitude, String a_RoomLongitude, String a_IsAutoPlay,
                        String a_RoomMarkerPath, String a_RoomMarkerRadius) {

        // The substop list reference is stored as given, not copied, so later changes to the
        // caller's list show here; play count and set value stay 0, mMultiPlay stays false and the
        // available text stays null.
        mRoomNumber = a_RoomNumber;
        mFloorNumber = a_FloorNumber;
        mFloorName = a_FloorName;
        mSubstops = a_Substops;

        mAudioPath = a_AudioPath;
        mImagePath = a_ImagePath;
        mMapPath = a_MapPath;
        mTranscript = a_TranscriptPath;
        mRoomTitle = a_RoomTitle;

        mSubstopText = a_SubstopText;
        mRoomLattitude = a_RoomLattitude;
        mRoomLongitude = a_RoomLongitude;
        mRoomAutoAudio = a_IsAutoPlay;
        mRoomMarkerPath = a_RoomMarkerPath;
        mRoomMarkerRadius = a_RoomMarkerRadius;
    }

    // Parcelling part for reading objects from Parcelable
    public TMansionRoom(Parcel in) {

        // Reads must mirror writeToParcel one for one: fifteen strings with transcript before map
        // path, then three ints, then the list; any reordering shifts every later field.
        this.mRoomNumber = in.readString();
        this.mFloorNumber = in.readString();
        this.mFloorName = in.readString();
        this.mAudioPath = in.readString();
        this.mImagePath = in.readString();

        this.mTranscript = in.readString();
        this.mMapPath = in.readString();
        this.mRoomTitle = in.readString();
        this.mSubstopText = in.readString();
        this.mRoomLattitude = in.readString();

        this.mRoomLongitude = in.readString();
        this.mRoomAutoAudio = in.readString();
        this.mRoomMarkerPath = in.readString();
        this.mRoomMarkerRadius = in.readString();
        this.mAvailableText = in.readString();

        this.mStopPlayCount = in.readInt();
        this.mSetValue = in.readInt();
        // The flag travels as an int, with 1 meaning true and anything else false.
        this.mMultiPlay = in.readInt() == 1;

        // A fresh list is created before reading, and this class's loader is passed so readList
        // can rebuild the substop elements.
        this.mSubstops = new ArrayList<TMansionSubstop>();
        in.readList(this.mSubstops, getClass().getClassLoader());
    }

    // Writes the fields in the same order the Parcel constructor reads them.
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mRoomNumber);
        dest.writeString(mFloorNumber);
        dest.writeString(mFloorName);

        dest.writeString(mAudioPath);
        dest.writeString(mImagePath);
        dest.writeString(mTranscript);
        dest.writeString(mMapPath);
        dest.writeString(mRoomTitle);

        dest.writeString(mSubstopText);
        dest.writeString(mRoomLattitude);
        dest.writeString(mRoomLongitude);
        dest.writeString(mRoomAutoAudio);
        dest.writeString(mRoomMarkerPath);
        dest.writeString(mRoomMarkerRadius);
        dest.writeString(mAvailableText);

        dest.writeInt(mStopPlayCount);
        dest.writeInt(mSetValue);
        // A boolean is written as 1 or 0 to match the int read in the Parcel constructor.
        dest.writeInt(mMultiPlay ? 1 : 0);

        // The list goes last, after the ints, matching the read order; its elements must be types
        // that Parcel can write.
        dest.writeList(mSubstops);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public String getRoomNumber() {

        return mRoomNumber;
    }

    public void setRoomNumber(String roomNumber) {

        mRoomNumber = roomNumber;
    }

    public String getFloorNumber() {

        return mFloorNumber;
    }

    public void setFloorNumber(String floorNumber) {

        mFloorNumber = floorNumber;
    }

    public String getFloorName() {

        return mFloorName;
    }

    public void setFloorName(String floorName) {

        mFloorName = floorName;
    }

    public String getRoomTitle() {

        return mRoomTitle;
    }

    public void setRoomTitle(String roomTitle) {

        mRoomTitle = roomTitle;
    }

    public ArrayList<TMansionSubstop> getSubstops() {

        return mSubstops;
    }

    public void setSubstops(ArrayList<TMansionSubstop> substops) {

        mSubstops = substops;
    }

    public String getAudioPath() {

        return mAudioPath;
    }

    public void setAudioPath(String audioPath) {

        mAudioPath = audioPath;
    }

    public String getImagePath() {

        return mImagePath;
    }

    public void setImagePath(String imagePath) {

        mImagePath = imagePath;
    }

    public String getTranscript() {

        return mTranscript;
    }

    public void setTranscript(String transcript) {

        mTranscript = transcript;
    }

    public String getMapPath() {

        return mMapPath;
    }

    public void setMapPath(String mapPath) {

        mMapPath = mapPath;
    }

    public String getSubstopText() {

        return mSubstopText;
    }

    public void setSubstopText(String substopText) {

        mSubstopText = substopText;
    }

    public String getRoomLattitude() {

        return mRoomLattitude;
    }

    public void setRoomLattitude(String roomLattitude) {

        mRoomLattitude = roomLattitude;
    }

    public String getRoomLongitude() {

        return mRoomLongitude;
    }

    public void setRoomLongitude(String roomLongitude) {

        mRoomLongitude = roomLongitude;
    }

    public boolean getRoomAutoplayFeature() {

        // Null or empty gives false; otherwise only the text "1" gives true, so values such as
        // "true" or "yes" give false.
        return !TextUtils.isEmpty(mRoomAutoAudio) && mRoomAutoAudio.equalsIgnoreCase("1");
    }

    public void setRoomAutoplayFeature(String roomAutoAudio) {

        mRoomAutoAudio = roomAutoAudio;
    }

    public String getRoomMarkerPath() {

        return mRoomMarkerPath;
    }

    public void setRoomMarkerPath(String a_RoomMarkerPath) {

        this.mRoomMarkerPath = a_RoomMarkerPath;
    }

    public String getRoomMarkerRadius() {

        return mRoomMarkerRadius;
    }

    public void setRoomMarkerRadius(String a_RoomMarkerRadius) {

        this.mRoomMarkerRadius = a_RoomMarkerRadius;
    }

    public void setRoomStopAvailableText(String a_AvailableText) {

        this.mAvailableText = a_AvailableText;
    }

    public String getRoomStopAvailableText() {

        return mAvailableText;
    }

    public void setStopPlayCount(int stopPlayCount) {

        // Logs the room number and the new count under the tag DEBUG before storing it.
        FileLog.d("DEBUG", "setStopPlayCount for room number " + mRoomNumber + " stopPlayCount " +  stopPlayCount);
        this.mStopPlayCount = stopPlayCount;
    }

    public int getStopPlayCount() {

        return mStopPlayCount;
    }

    public void setMultiPlay(final String multiPlay) {

        // Uses the same rule as the autoplay flag, so null, empty or any text other than "1" turns
        // multiplay off.
        this.mMultiPlay = !TextUtils.isEmpty(multiPlay) && multiPlay.equalsIgnoreCase("1");
    }


    public boolean canPlayStop() {

        // A stop never played can always play; after a play it needs multiplay, e.g. count 2 with
        // multiplay false gives false, and count 0 with multiplay false gives true.
        return ((mStopPlayCount < 1) || mMultiPlay);
    }

    public void setSetValue(int setValue) {

        this.mSetValue = setValue;
    }

    public int getSetValue() {

        return mSetValue;
    }

    @Override
    public String toString() {

        // Debug text covering only the number, location, autoplay, marker, count and multiplay
        // fields.
        String data = "Room Number :" + mRoomNumber + "\nRoom Lattitude :"
                + mRoomLattitude + "\nRoom Longitude :" + mRoomLongitude + "\n"
                + "Room AutoAudio :" + mRoomAutoAudio + "\nRoom MarkerPath :"
                + mRoomMarkerPath + "\nRoom MarkerRadius :" + mRoomMarkerRadius + "\n" + "Room Played Count :"
                + mStopPlayCount + "\nRoom Multi play Feature :" + mMultiPlay + "\n";

        return data;
    }


    public void clear() {

        // Each substop is cleared before the list is emptied, so any other holder of the same list
        // reference also sees it empty.
        if (mSubstops != null) {

            for (TMansionSubstop substop : mSubstops) {

                if (substop != null) substop.clear();
            }

            mSubstops.clear();
        }

        // Title, play count, multiplay and set value keep their current values.
        mRoomNumber = null;
        mFloorNumber = null;
        mFloorName = null;
        mSubstops = null;
        mAudioPath = null;
        mImagePath = null;
        mTranscript = null;
        mMapPath = null;
        mSubstopText = null;
        mRoomLattitude = null;
        mRoomLongitude = null;
        mRoomAutoAudio = null;
        mRoomMarkerPath = null;
        mRoomMarkerRadius = null;
        mAvailableText = null;
    }
}
