/*
 * Static helpers that show the credit screens' dialogs and a snackbar. Each dialog helper first
 * asks BaseDialogManager for a fragment under its tag and creates a new one if none comes back. It
 * passes the Bundle through setUIArguments where the dialog takes arguments, then shows the
 * fragment with the given FragmentManager under the same tag, so the lookup tag and the show tag
 * stay equal. BillingManager uses showPurchaseVerificationDialog for its verifying, success and
 * failure states.
 */
package com.norrador.ggtalk.creditdetails.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogManager;
import com.norrador.ggtalk.credit.callback.DialogBtnListener;
import com.norrador.ggtalk.credit.fragment.RedeemSuccessDialog;
import com.norrador.ggtalk.creditdetails.view.dialog.ConfirmTransferDialogFragment;
import com.norrador.ggtalk.creditdetails.view.dialog.PinChangeDialogFragment;
import com.norrador.ggtalk.creditdetails.view.dialog.PinResetDialogFragment;
import com.norrador.ggtalk.creditdetails.view.dialog.PinSetDialogFragment;
import com.norrador.ggtalk.creditdetails.view.dialog.TransactionFailedDialogFragment;
import com.norrador.ggtalk.creditdetails.view.dialog.TransactionSuccessfulDialogFragment;
import com.norrador.ggtalk.creditdetails.view.dialog.VerificationProgressDialogFragment;

@SuppressLint("StaticFieldLeak")
public class CreditDialogUtil {

    /**
     * Each tag serves both as the BaseDialogManager lookup key and as the fragment tag passed to
     * show, so editing a string changes both uses at once.
     */
    private static final String TAG_CREDIT_TRANSFER_DIALOG = "confirm_transfer";
    private static final String TAG_TRANSFER_SUCCESSFUL_DIALOG = "transaction_successful_dialog";
    private static final String TAG_TRANSFER_FAILED_DIALOG = "transaction_failed_dialog";
    private static final String TAG_PIN_SET_DIALOG = "pin_set_reset";
    private static final String TAG_PIN_CHANGE_DIALOG = "pin_change";
    private static final String TAG_PIN_RESET_DIALOG = "pin_reset_fragment";
    private static final String TAG_REDEEEM_SUCCESS_DIALOG = "RedeemSuccessDialog";
    private static final String TAG_PURCHASE_VERIFICATION_DIALOG = "verification_dialog";

    public static void showCreditTransferDialog(FragmentManager fragmentManager, Bundle bundle) {
        // The cast expects whatever BaseDialogManager returns for this tag to be this dialog type;
        // another type under the same tag would throw ClassCastException.
        ConfirmTransferDialogFragment fragment = (ConfirmTransferDialogFragment) BaseDialogManager.getInstance().getFragment(TAG_CREDIT_TRANSFER_DIALOG);
        if (fragment == null) {
            fragment = new ConfirmTransferDialogFragment();
        }
        // Arguments are set on every call, whether the fragment was reused or new, so it always
        // shows the newest bundle.
        fragment.setUIArguments(bundle);
        fragment.show(fragmentManager, TAG_CREDIT_TRANSFER_DIALOG);
    }


    public static void showTransferSuccessfulDialog(FragmentManager fragmentManager, Bundle bundle) {
        // Same lookup, create, set-arguments and show sequence as the transfer dialog, keyed by
        // the successful-transfer tag.
        TransactionSuccessfulDialogFragment fragment = (TransactionSuccessfulDialogFragment) BaseDialogManager.getInstance().getFragment(TAG_TRANSFER_SUCCESSFUL_DIALOG);
        if (fragment == null) {
            fragment = new TransactionSuccessfulDialogFragment();
        }
        fragment.setUIArguments(bundle);
        fragment.show(fragmentManager, TAG_TRANSFER_SUCCESSFUL_DIALOG);
    }


    public static void showTransferFailedDialog(FragmentManager fragmentManager, Bundle bundle) {
        // Same sequence keyed by the failed-transfer tag; the caller's bundle supplies what the
        // failure dialog displays.
        TransactionFailedDialogFragment fragment = (TransactionFailedDialogFragment) BaseDialogManager.getInstance().getFragment(TAG_TRANSFER_FAILED_DIALOG);
        if (fragment == null) {
            fragment = new TransactionFailedDialogFragment();
        }
        fragment.setUIArguments(bundle);
        fragment.show(fragmentManager, TAG_TRANSFER_FAILED_DIALOG);
    }

    public static void showPinSetDialog(FragmentManager fragmentManager) {
        // The PIN dialogs take no bundle; the fragment is shown as it was found or as newly built.
        PinSetDialogFragment fragment = (PinSetDialogFragment) BaseDialogManager.getInstance().getFragment(TAG_PIN_SET_DIALOG);
        if (fragment == null) {
            fragment = new PinSetDialogFragment();
        }
        fragment.show(fragmentManager, TAG_PIN_SET_DIALOG);
    }


    public static void showPinChangeDialog(FragmentManager fragmentManager) {
        // Same argument-free sequence as the PIN set dialog, under the PIN change tag.
        PinChangeDialogFragment fragment = (PinChangeDialogFragment) BaseDialogManager.getInstance().getFragment(TAG_PIN_CHANGE_DIALOG);
        if (fragment == null) {
            fragment = new PinChangeDialogFragment();
        }
        fragment.show(fragmentManager, TAG_PIN_CHANGE_DIALOG);
    }


    public static void showPinResetDialog(FragmentManager fragmentManager) {
        // Same argument-free sequence, under the PIN reset tag.
        PinResetDialogFragment fragment = (PinResetDialogFragment) BaseDialogManager.getInstance().getFragment(TAG_PIN_RESET_DIALOG);
        if (fragment == null) {
            fragment = new PinResetDialogFragment();
        }
        fragment.show(fragmentManager, TAG_PIN_RESET_DIALOG);
    }


    /**
     * The done listener is set on every call, so a reused instance uses the latest listener.
     */
    public static void showRedeemSuccessfulDialog(FragmentManager fragmentManager, Bundle bundle, DialogBtnListener onClickListener) {
        RedeemSuccessDialog fragment = (RedeemSuccessDialog) BaseDialogManager.getInstance().getFragment(TAG_REDEEEM_SUCCESS_DIALOG);
        if (fragment == null) {
            fragment = new RedeemSuccessDialog();
        }
        fragment.setUIArguments(bundle);
        fragment.setDoneBtnClickListener(onClickListener);
        fragment.show(fragmentManager, TAG_REDEEEM_SUCCESS_DIALOG);
    }


    public static void showPurchaseVerificationDialog(FragmentManager fragmentManager, Bundle bundle) {
        // BillingManager calls this with the keys title, state and with_anim, once for the
        // verifying state and again for the result, so the same tag can be shown more than once in
        // one purchase pass.
        VerificationProgressDialogFragment fragment = (VerificationProgressDialogFragment) BaseDialogManager.getInstance().getFragment(TAG_PURCHASE_VERIFICATION_DIALOG);
        if (fragment == null) {
            fragment = new VerificationProgressDialogFragment();
        }
        fragment.setUIArguments(bundle);
        fragment.show(fragmentManager, TAG_PURCHASE_VERIFICATION_DIALOG);
    }


    public static void showSnackbar(final Activity activity, int messageResId) {
        // Resolves the resource id through the activity, then delegates to the String overload.
        showSnackbar(activity, activity.getString(messageResId));
    }


    public static void showSnackbar(final Activity activity, String message) {
        // Anchored to android.R.id.content so the bar attaches to the activity's content view,
        // shown for the long duration.
        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        // The snackbar is final so this listener can reach it; the action only dismisses it.
        snackbar.setAction(R.string.dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        // The action text takes the app's colorPrimary resource.
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

}
