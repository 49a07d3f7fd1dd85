// Stand-in for Facebook AccountKit's AccountKitLoginResult: the authorization code the login screen
// returns is "code-" + the phone number typed; a null code means the login was cancelled.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";
    private final String code;

    public AccountKitLoginResult(String authorizationCode) {
        code = authorizationCode;
    }

    public String getAuthorizationCode() {
        return code;
    }

    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return code == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        public AccountKitLoginResult createFromParcel(Parcel in) {
            return new AccountKitLoginResult(in.readString());
        }

        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
