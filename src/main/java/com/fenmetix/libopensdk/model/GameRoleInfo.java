/*
 * Carries a game role's id and name as a Parcelable, so it can travel in an Intent or Bundle.
 */
package com.fenmetix.libopensdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game role shown in the user center.
 */
public class GameRoleInfo implements Parcelable {
    private final String roleId;
    private final String roleName;

    public GameRoleInfo(String roleId, String roleName) {
        this.roleId = roleId;
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads the strings back in this same order. Changing one side without the other
        // swaps the id and the name.
        dest.writeString(roleId);
        dest.writeString(roleName);
    }

    public static final Creator<GameRoleInfo> CREATOR = new Creator<GameRoleInfo>() {
        @Override
        public GameRoleInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString becomes roleId and
            // the second becomes roleName.
            return new GameRoleInfo(in.readString(), in.readString());
        }

        @Override
        public GameRoleInfo[] newArray(int size) {
            return new GameRoleInfo[size];
        }
    };
}
