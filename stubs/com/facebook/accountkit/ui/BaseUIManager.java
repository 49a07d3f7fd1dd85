// Stand-in for Facebook AccountKit's BaseUIManager: the theme and the header fragments of the login screen.
package com.facebook.accountkit.ui;

import android.app.Fragment;
import android.os.Parcel;
import android.os.Parcelable;

public class BaseUIManager implements Parcelable {
    private final int themeId;

    public BaseUIManager(int themeId) {
        this.themeId = themeId;
    }

    protected BaseUIManager(Parcel parcel) {
        themeId = parcel.readInt();
        parcel.readInt();
    }

    public int getThemeId() {
        return themeId;
    }

    public Fragment getHeaderFragment(LoginFlowState state) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(themeId);
        dest.writeInt(LoginFlowState.NONE.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
