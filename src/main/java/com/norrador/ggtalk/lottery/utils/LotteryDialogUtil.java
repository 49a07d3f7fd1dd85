/*
 * Shows the lottery dialog, and the same name serves both as the lookup key in BaseDialogManager
 * and as the fragment tag.
 */
package com.norrador.ggtalk.lottery.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.norrador.ggtalk.base.BaseDialogManager;
import com.norrador.ggtalk.lottery.fragments.LotteryDialogFragment;

@SuppressLint("StaticFieldLeak")
public class LotteryDialogUtil {


    public static void showLotteryDialog(FragmentManager fragmentManager, Bundle bundle) {
        LotteryDialogFragment fragment = (LotteryDialogFragment) BaseDialogManager.getInstance().getFragment("LotteryDialogFragment");
        // The cast assumes that whatever is stored under that name is a LotteryDialogFragment, and
        // a null result falls back to a new instance.
        if (fragment==null)
            fragment = new LotteryDialogFragment();
        fragment.setUIArguments(bundle);
        fragment.show(fragmentManager, "LotteryDialogFragment");
    }
}
