/*
 * Starts outgoing calls by opening CallScreenActivity with the call type, the contact and an
 * outgoing flag, after checking the network, self-calls and credit. The app-to-app audio and video
 * calls refuse the user's own number stored under pk3 and normalise the contact's numbers using
 * the saved country, or a default country when none is saved. Cellular calls need a total_credit
 * above 1, and appToCellularCallIfHaveCredit first checks the required amount and offers the
 * credit page through a popup. Each method returns true only when it started the call screen.
 */
package com.norrador.ggtalk.utility;

import static com.norrador.ggtalk.utility.Constant.KEY_CALL_IS_INCOMING;
import static com.norrador.ggtalk.utility.Constant.KEY_CALL_TYPE;
import static com.norrador.ggtalk.utility.Constant.KEY_CONTRACT;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.enums.CallType;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.creditdetails.view.activity.CreditActivity;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.keypad.view.CallScreenActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.more.utils.Popup;
import com.norrador.ggtalk.store.PrefManager;

public class CallUtils {

    public static String TAG = "CallUtils";

    public static boolean appToAppFreeAudioCall(Activity mActivity, Contact  mContact) {
        // A missing activity, contact or number returns false without any toast.
        if (mActivity != null && mContact !=null &&!TextUtils.isEmpty(mContact.getPhoneToCall())) {
            if (!Utils.isConnectionAvailable(mActivity)) {
                Utils.showLongToast(mActivity, mActivity.getString(R.string.msg_no_internet));
                return false;
            } else if (mContact.getPhoneToCall().equalsIgnoreCase(PrefManager.getSharePref().getAString("pk3", ""))) {
                Utils.showLongToast(mActivity, mActivity.getString(R.string.msg_no_app_call_to_yourself));
                return false;
            }

            // Falls back to getDefaultCountryBySaving() when no country has been saved, so country
            // is not null below.
            Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
            if (country == null)
                country = Utils.getDefaultCountryBySaving();

            // The original phonebook number is always rewritten, but the profile number only when
            // it is valid for the country's ISO code.
            mContact.setOriginalPhonebookNumber(Utils.validateMobile(mContact.getOriginalPhonebookNumber(), country.getIso()));
            if (Utils.isValidMobile(mContact.getProfileFullPhone(), country.getIso()))
                mContact.setProfileFullPhone(Utils.validateMobile(mContact.getProfileFullPhone(), country.getIso()));

            Intent intent = new Intent(mActivity, CallScreenActivity.class);
            intent.putExtra(KEY_CALL_TYPE, CallType.App2AppOutgoingAudioCall);
            intent.putExtra(KEY_CONTRACT, mContact);
            intent.putExtra(KEY_CALL_IS_INCOMING, false);
            mActivity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Same checks and number normalisation as the audio call, but it starts the video call type.
     */
    public static boolean appToAppFreeVideoCall(Activity mActivity, Contact mContact) {
        if (mContact == null || TextUtils.isEmpty(mContact.getPhoneToCall()))
            return false;
        if (Utils.isConnectionAvailable(mActivity)) {
            if (mContact.getPhoneToCall().equalsIgnoreCase(PrefManager.getSharePref().getAString("pk3", ""))) {
                Utils.showLongToast(mActivity, mActivity.getString(R.string.msg_no_app_call_to_yourself));
                return false;
            }

            Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
            if (country == null)
                country = Utils.getDefaultCountryBySaving();

            mContact.setOriginalPhonebookNumber(Utils.validateMobile(mContact.getOriginalPhonebookNumber(), country.getIso()));
            if (Utils.isValidMobile(mContact.getProfileFullPhone(), country.getIso()))
                mContact.setProfileFullPhone(Utils.validateMobile(mContact.getProfileFullPhone(), country.getIso()));

            Intent intent = new Intent(mActivity, CallScreenActivity.class);
            intent.putExtra(KEY_CALL_TYPE, CallType.App2AppOutgoingVideoCall);
            intent.putExtra(KEY_CONTRACT, mContact);
            intent.putExtra(KEY_CALL_IS_INCOMING, false);
            mActivity.startActivity(intent);
            return true;
        } else {
            Utils.showLongToast(mActivity, mActivity.getString(R.string.msg_no_internet));
            return false;
        }

    }

    /**
     * A creditRequired of -1 skips the check. Otherwise the popup appears when the total is below
     * 1 or below the required amount; for example, a total of 5.0 with 2.0 required goes on to
     * appToCellularCall. The method returns false once the popup is shown, whatever the user
     * picks.
     */
    public static boolean appToCellularCallIfHaveCredit(final Activity mActivity, Contact  mContact, float creditRequired){
        float totalCredit = PrefManager.getSharePref().getAFloat("total_credit", 0.0f);
        if(creditRequired!=-1 && (creditRequired > totalCredit || totalCredit < 1)){
            Popup popup = new Popup(mActivity, false,true,mActivity.getString(R.string.msg_earn_credits), new Popup.DialogClickListener() {
                @Override
                public void onPositiveButtonClick() {

                    // The credit page opens in place inside LandingActivity, and any other host
                    // starts CreditActivity instead.
                    if (mActivity instanceof LandingActivity) {
                        ((LandingActivity) mActivity).goToCreditPage();
                    }else{
                        Intent intent = new Intent(mActivity, CreditActivity.class);
                        mActivity.startActivity(intent);
                    }
                }

                @Override
                public void onNegativeButtonClick() {

                }
            });
            popup.showDialog(mActivity.getString(R.string.insufficient_balance), mActivity.getString(R.string.msg_no_credit_to_make_call));

            return false;
        }else{
            // appToCellularCall then refuses totals of 1 or less, so a total of exactly 1.0 passes
            // the check above but ends in the no-credit toast.
            return appToCellularCall(mActivity, mContact);
        }
    }

    public static boolean appToCellularCall(Activity mActivity, Contact  mContact) {
        if (Utils.isConnectionAvailable(mActivity)) {
            float totalCredit = PrefManager.getSharePref().getAFloat("total_credit", 0.0f);
            if (totalCredit <= 1) {
                Utils.showLongToast(mActivity, mActivity.getString(R.string.msg_no_credit_to_make_call));
                return false;
            }
            Country country = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
            if (country == null)
                country = Utils.getDefaultCountryBySaving();
            // The number to call replaces the original phonebook number only when it is valid for
            // the country.
            if (Utils.isValidMobile(mContact.getPhoneToCall(), country.getIso()))
                mContact.setOriginalPhonebookNumber(Utils.validateMobile(mContact.getPhoneToCall(), country.getIso()));
            Intent intent = new Intent(mActivity, CallScreenActivity.class);
            intent.putExtra(KEY_CALL_TYPE, CallType.App2CellularCall);
            intent.putExtra(KEY_CONTRACT, mContact);
            intent.putExtra(KEY_CALL_IS_INCOMING, false);
            mActivity.startActivity(intent);
            return true;
        } else {
            Utils.showLongToast(mActivity, mActivity.getString(R.string.msg_no_internet));
            return false;
        }
    }
}
