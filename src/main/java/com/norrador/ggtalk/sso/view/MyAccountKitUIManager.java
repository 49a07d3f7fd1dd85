/*
 * Customises the Account Kit login UI: it keeps a theme id and supplies AccountKitHeaderFragment
 * as the header during phone-number input only. The Parcelable CREATOR lets Account Kit rebuild it
 * after it travels inside the configuration intent extra.
 */
package com.norrador.ggtalk.sso.view;

import android.app.Fragment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.facebook.accountkit.ui.BaseUIManager;
import com.facebook.accountkit.ui.LoginFlowState;

public class MyAccountKitUIManager extends BaseUIManager {

    public static final Parcelable.Creator<MyAccountKitUIManager> CREATOR =
            new Parcelable.Creator<MyAccountKitUIManager>() {
                @Override
                public MyAccountKitUIManager createFromParcel(final Parcel source) {
                    return new MyAccountKitUIManager(source);
                }

                @Override
                public MyAccountKitUIManager[] newArray(final int size) {
                    return new MyAccountKitUIManager[size];
                }
            };

    MyAccountKitUIManager(final int themeId) {
        super(themeId);
    }

    private MyAccountKitUIManager(final Parcel parcel) {
        super(parcel);
    }

    @Nullable
    @Override
    public Fragment getHeaderFragment(final LoginFlowState state) {
        // Every state other than PHONE_NUMBER_INPUT gets null, so this class adds no header there.
        switch (state) {
            case PHONE_NUMBER_INPUT:
                return new AccountKitHeaderFragment();
            default:
                return null;
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the theme id, then the ordinal of CODE_INPUT; the parcel constructor hands the
        // parcel to BaseUIManager, so this order must match what that constructor reads.
        dest.writeInt(getThemeId());
        dest.writeInt(LoginFlowState.CODE_INPUT.ordinal());
    }
}
