/*
 * Shows the app-update and rating dialogs. Each reuses the fragment BaseDialogManager already
 * holds under the dialog's tag, or creates a new one. The lookup key and the show tag are the same
 * string.
 */
package com.norrador.ggtalk.utility;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.AppUpdateDialogFragment;
import com.norrador.ggtalk.base.BaseDialogManager;
import com.norrador.ggtalk.more.dialog.RatingDialogFragment;

public class DialogUtil {

    public static void showAppUpdateDialog(FragmentManager fragmentManager) {
        AppUpdateDialogFragment appUpdateDialogFragment = (AppUpdateDialogFragment)
                BaseDialogManager.getInstance().getFragment("app_update_dialog");
        if (appUpdateDialogFragment == null) {
            appUpdateDialogFragment = new AppUpdateDialogFragment();
        }
        // Stores the forced-update flag on App. A forced update makes the dialog non-cancelable,
        // so back press or an outside touch cannot dismiss it.
        App.getInstance().setShowUpdateDialog(AppConfig.IS_FORCE_UPDATE_NEEDED);
        appUpdateDialogFragment.setCancelable(!AppConfig.IS_FORCE_UPDATE_NEEDED);
        appUpdateDialogFragment.show(fragmentManager, "app_update_dialog");
    }

    public static void showRatingDialog(FragmentManager fragmentManager, Bundle ratingArguments,
                                        RatingDialogFragment.RatingDialogListener listener) {
        RatingDialogFragment ratingDialogFragment = (RatingDialogFragment) BaseDialogManager
                .getInstance().getFragment("rating_dialog");
        if (ratingDialogFragment == null) {
            ratingDialogFragment = new RatingDialogFragment();
        }
        // Arguments and listener are set on every call, so a reused fragment gets the current
        // ones.
        ratingDialogFragment.setUIArguments(ratingArguments);
        ratingDialogFragment.setListener(listener);
        ratingDialogFragment.show(fragmentManager, "rating_dialog");
    }
}
