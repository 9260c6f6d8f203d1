/*
 * Keeps a single user id that can travel through a Parcel. writeToParcel writes the id as one
 * string, and the private Parcel constructor reads it back; CREATOR calls that constructor.
 */
package ru.pelraro.mrgservice.internal.mygames;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The MyGames user kept in the user file.
 */
public class MyGamesUser implements Parcelable {
    public final String userId;

    public MyGamesUser(String userId) {
        this.userId = userId;
    }

    private MyGamesUser(Parcel in) {
        // Reads must follow the order of writeToParcel, so a new field has to be added to both
        // methods at the same position.
        userId = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
    }

    public static final Creator<MyGamesUser> CREATOR = new Creator<MyGamesUser>() {
        @Override
        public MyGamesUser createFromParcel(Parcel in) {
            return new MyGamesUser(in);
        }

        @Override
        public MyGamesUser[] newArray(int size) {
            return new MyGamesUser[size];
        }
    };
}
