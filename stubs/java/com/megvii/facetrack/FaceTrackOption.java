/*
 * Stand-in for Megvii facetrack's FaceTrackOption (passed in the intent as a Parcelable).
 * a() = continuous: keep tracking after a face is taken instead of handing it back (default off).
 */
package com.megvii.facetrack;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceTrackOption implements Parcelable {
    private boolean continuous;

    public FaceTrackOption() {
    }

    private FaceTrackOption(Parcel in) {
        continuous = in.readInt() != 0;
    }

    public boolean a() {
        return continuous;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(continuous ? 1 : 0);
    }

    public static final Creator<FaceTrackOption> CREATOR = new Creator<FaceTrackOption>() {
        @Override
        public FaceTrackOption createFromParcel(Parcel in) {
            return new FaceTrackOption(in);
        }

        @Override
        public FaceTrackOption[] newArray(int size) {
            return new FaceTrackOption[size];
        }
    };
}
