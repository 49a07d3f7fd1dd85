/*
 * Runs logout through LogoutImplementation with the stored token and handles the result on an
 * activity held weakly, so the pending call does not keep the activity alive.
 */
package com.norrador.ggtalk.utility;

import android.app.Activity;
import android.content.Intent;

import com.norrador.ggtalk.more.implementation.LogoutImplementation;
import com.norrador.ggtalk.more.interfaces.LogoutInterface;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.store.PrefManager;

import java.lang.ref.WeakReference;

public class LogoutHandler implements LogoutInterface.LogoutFinishedListener {
    private WeakReference<Activity> weakContext;

    public LogoutHandler(Activity mContext) {
        weakContext = new WeakReference<Activity>(mContext);
    }

    public void makeLogout() {
        // The token is read under its stored preference key, with an empty string when absent.
        String token = PrefManager.getSharePref().getAString("pk4", "");
        new LogoutImplementation().logout(token, this);
    }

    @Override
    public void onLogoutError(String message) {
        try {
            if (weakContext != null) {
                Utils.showShortToast(weakContext.get(), message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local data is cleared first, then the login screen starts and this activity finishes. Any
     * exception, including one from an activity already collected, is printed and swallowed.
     */
    @Override
    public void onLogoutSuccess(String message) {
        try {
            Utils.clearDataOnLogout();
            if (weakContext != null) {
                weakContext.get().startActivity(new Intent(weakContext.get(), LoginActivity.class));
                weakContext.get().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
