// Stand-in for Facebook AccountKit's AccountKitConfiguration (carries the UI manager to the login screen).
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitConfiguration implements Parcelable {
    final BaseUIManager uiManager;

    private AccountKitConfiguration(BaseUIManager uiManager) {
        this.uiManager = uiManager;
    }

    public static class AccountKitConfigurationBuilder {
        private BaseUIManager uiManager;

        /**
         * The login and response types are ignored, as are the notification setters below, though
         * AccountKit acts on them.
         */
        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        }

        public AccountKitConfigurationBuilder setFacebookNotificationsEnabled(boolean enabled) {
            return this;
        }

        public AccountKitConfigurationBuilder setVoiceCallbackNotificationsEnabled(boolean enabled) {
            return this;
        }

        public AccountKitConfigurationBuilder setUIManager(BaseUIManager uiManager) {
            this.uiManager = uiManager;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(uiManager);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uiManager, flags);
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        public AccountKitConfiguration createFromParcel(Parcel in) {
            return new AccountKitConfiguration(in.readParcelable(AccountKitConfiguration.class.getClassLoader()));
        }

        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };
}
