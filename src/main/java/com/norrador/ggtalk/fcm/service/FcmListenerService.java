/*
 * Receives every FCM push for the app and sends it down one of two paths, but only while a
 * non-empty value is stored under pk4. Sinch call pushes go to the call client if they are recent
 * enough. All other payloads are read as typed notifications: the type string picks a flag, and
 * the flag picks the side effects. These side effects include reloading credits, updating stored
 * preferences, posting EventBus events, scheduling a contact sync, forcing a config check or
 * logging the device out. Some types then go through checkAndShowNotification. That method uses
 * getIntent to pick the screen a tap opens and to record the id, and then hands a bundle to
 * NotificationUtils.
 */
package com.norrador.ggtalk.fcm.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.busmodel.StartOrCancelPushTimerBus;
import com.norrador.ggtalk.contact.worker.GetSyncedContactWorker;
import com.norrador.ggtalk.creditdetails.models.BusModelCreditUpdated;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.creditdetails.view.activity.TransactionHistoryActivity;
import com.norrador.ggtalk.fcm.util.NotificationConstants;
import com.norrador.ggtalk.fcm.util.NotificationUtils;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.lottery.bus_models.LotteryStoppedBus;
import com.norrador.ggtalk.more.activity.NotificationListActivity;
import com.norrador.ggtalk.more.busmodel.EmailVerifyBus;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.Constant;
import com.norrador.ggtalk.utility.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sinch.android.rtc.SinchHelpers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmListenerService extends FirebaseMessagingService {
    String TAG = FcmListenerService.class.getSimpleName();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Notification Received=" + remoteMessage.toString());
        // Any payload is dropped unless a non-empty string is stored under pk4;
        // RegistrationIntentService uploads the token only under the same condition.
        if(TextUtils.isEmpty(PrefManager.getSharePref().getAString("pk4", "")))
            return;
        Map<String, String> data = remoteMessage.getData();
        if (SinchHelpers.isSinchPushPayload(data)) {
            handleSinchPayload(data);
        } else {
            handleDataPayload(data);
        }
    }

    /**
     * Work on received sinch payload
     *
     * @param data incoming payload from FCM
     */
    private void handleSinchPayload(Map<String, String> data) {
        // Both values are in seconds, because the SNTP time is divided by 1000. timeStamp starts
        // out equal to time, so if the sinch JSON cannot be parsed the difference is 0 and the
        // call is still relayed.
        long time = Utils.getSntpTime() / 1000, timeStamp = time;
        try {
            JSONObject sinchObject = new JSONObject(data.get("sinch"));
            // The sinch entry must be a JSON object whose timestamp field is a string of whole
            // seconds.
            timeStamp = Long.parseLong(sinchObject.getString("timestamp"));
            Log.d(TAG, "Incoming call coming, Time difference: " + (time - timeStamp) + "Sec");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stale call pushes are dropped. With time 1000 and timestamp 990 the age is 10 seconds,
        // and the payload is relayed only if 10 is below KEY_INCOMING_CALL_TIME_MAX_DIFF.
        if ((time - timeStamp) < Constant.KEY_INCOMING_CALL_TIME_MAX_DIFF) {
            App.getInstance().initSinchClient();// ensure that sinch client is created
            relayPayloadToSinchService(data);
        }
    }

    /**
     * Relay incoming call payload to sinch client
     *
     * @param data incoming payload from FCM
     */
    private void relayPayloadToSinchService(Map<String, String> data) {
            // The FCM map is passed through unchanged; handleSinchPayload calls initSinchClient
            // before this runs.
            App.getInstance().relayPayload(data);
    }

    /**
     * Parse notification key value pair
     *
     * @param data incoming payload from FCM
     */
    private void handleDataPayload(Map<String, String> data) {

        // An absent or empty map carries nothing to act on, so no side effect or notification
        // happens.
        if (data == null || data.isEmpty())
            return;

        // Missing keys keep these defaults. An id of -1 later makes getIntent return null, so no
        // notification is posted for that payload.
        String type = "", title = "", body = "", total_point = "";
        int id = -1;

        if (data.containsKey(NotificationConstants.KEY_TYPE))
            type = data.get(NotificationConstants.KEY_TYPE);

        if (data.containsKey(NotificationConstants.KEY_ID))
            id = Integer.valueOf(data.get(NotificationConstants.KEY_ID));

        if (data.containsKey(NotificationConstants.KEY_TITLE))
            title = data.get(NotificationConstants.KEY_TITLE);

        if (data.containsKey(NotificationConstants.KEY_BODY))
            body = data.get(NotificationConstants.KEY_BODY);

        if (data.containsKey(NotificationConstants.KEY_TOTAL_POINT))
            total_point = data.get(NotificationConstants.KEY_TOTAL_POINT);

        int flag = -1;
        Log.e(TAG, "_log : type : " + type);

        // Maps each known type string to a flag. An unknown type keeps flag -1, matches no case
        // below, and the push is ignored.
        switch (type) {
            case "general":
                flag = 0;
                break;
            case "coin_transfer":
                flag = 1;
                break;
            case "credit_purchase":
                flag = 2;
                break;
            case "call_cost":
                flag = 3;
                break;
            case "reward":
                flag = 4;
                break;
            case "registration":
                flag = 5;
                break;
            case "logout":
                flag = 6;
                break;
            case "user_verify":
                flag = 7;
                break;
            case "reload_contact":
                flag = 8;
                break;
            case "force_update":
                flag = 9;
                break;
            case "lottery_stopped":
                flag = 10;
                break;
        }

        // Types 6 to 10 (logout, user_verify, reload_contact, force_update, lottery_stopped) only
        // cause side effects and never show a notification.
        switch (flag) {
            case 0:
                checkAndShowNotification(id, type, title, body, "", R.mipmap.ic_launcher_round);
                break;
            case 1:
                // Coin transfered notification
                if (Utils.isConnectionAvailable(this))
                    CreditPresenter.getInstance().loadAvailableCredits(PrefManager.getSharePref().getAString("pk6", ""), PrefManager.getSharePref().getAString("pk4", ""));
                // The notification is shown whether or not the credit reload ran. The reload needs
                // a connection and uses the values stored under pk6 and pk4.
                checkAndShowNotification(id, type, title, body, "", R.drawable.ic_coin_stack);
                break;
            case 2:
                // Coin purchase notification
                if (Utils.isConnectionAvailable(this))
                    CreditPresenter.getInstance().loadAvailableCredits(PrefManager.getSharePref().getAString("pk6", ""), PrefManager.getSharePref().getAString("pk4", ""));
                // Uses the same reload-then-notify steps as coin_transfer; getIntent sends taps on
                // this type to TransactionHistoryActivity.
                checkAndShowNotification(id, type, title, body, "", R.drawable.ic_coin_stack);
                break;
            case 3:
                // Coin cut for call cost
                PrefManager.getSharePref().saveAFloat("total_credit", Float.parseFloat(total_point));
                // total_point must parse as a float, or parseFloat throws. The value is saved as
                // total_credit first, and the event is posted only when something subscribes to
                // BusModelCreditUpdated.
                if (EventBus.getDefault().hasSubscriberForEvent(BusModelCreditUpdated.class))
                    EventBus.getDefault().post(new BusModelCreditUpdated(Float.parseFloat(total_point)));
                checkAndShowNotification(id, type, title, body, "", R.drawable.ic_coin_stack);
                break;
            case 4:
                // Reward notification
                if (Utils.isConnectionAvailable(this))
                    CreditPresenter.getInstance().loadAvailableCredits(PrefManager.getSharePref().getAString("pk6", ""), PrefManager.getSharePref().getAString("pk4", ""));
                // A tap on a reward notification opens NotificationListActivity, because getIntent
                // gives this type position 3.
                checkAndShowNotification(id, type, title, body, "", R.drawable.ic_coin_stack);
                break;
            case 5:
                // Registration notification
                checkAndShowNotification(id, type, title, body, "", R.drawable.ic_coin_stack);
                // Here the notification is posted before the credit reload, which is the reverse
                // of the other credit cases.
                if (Utils.isConnectionAvailable(this))
                    CreditPresenter.getInstance().loadAvailableCredits(PrefManager.getSharePref().getAString("pk6", ""), PrefManager.getSharePref().getAString("pk4", ""));
                break;
            // The logout only clears this device if the payload's receiver uid matches the stored
            // pk6 value.
            case 6:
                // Login into another device
                handleLoginIntoAnotherDevice(data);
                break;
            case 7:
                // Email verification
                Log.e(TAG, "_log : email_verify");
                // Subscribers receive an event with the email-verified flag set to true; no
                // notification is shown.
                EmailVerifyBus emailVerifyBus = new EmailVerifyBus();
                emailVerifyBus.setmIsEmailVerify(true);
                EventBus.getDefault().post(emailVerifyBus);
                break;
            case 8:
                // Reload Contact from server
                EventBus.getDefault().post(new StartOrCancelPushTimerBus(false));

                // The push timer event has already been posted with false. Next, a one-time
                // contact sync is scheduled, and WorkManager holds it until a network connection
                // exists.
                Constraints getSyncedContactConstraint = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                OneTimeWorkRequest getSyncedContactRequest = new OneTimeWorkRequest.Builder(GetSyncedContactWorker.class)
                        .setConstraints(getSyncedContactConstraint)
                        .build();

                WorkManager.getInstance().enqueue(getSyncedContactRequest);
                break;

            case 9:
                // Force update check
                if (Utils.isPlayServiceUpdated()) {
                    // The FORCE fetch type is set before check runs. Nothing happens when
                    // Utils.isPlayServiceUpdated returns false.
                    AppConfig.getInstance().setLoadProperty(AppConfig.FetchType.FORCE);
                    AppConfig.getInstance().check(null);
                }
                break;
            case 10:
                // The value under current_lottery_end_time is reset to 0 before LotteryStoppedBus
                // is posted; no notification is shown.
                PrefManager.getSharePref().saveALong("current_lottery_end_time", 0);
                EventBus.getDefault().post(new LotteryStoppedBus());
                break;
        }

    }

    /**
     * Save notification id, and show notification
     */
    private void checkAndShowNotification(int id, String type, String title, String body, String icon, int device_raw_icon) {

        // Besides building the intent, getIntent records the id. A null result, meaning the
        // payload had no id, means nothing is shown.
        Intent intent = getIntent(type, id);

        if (intent == null)
            return;

        // INBOX_STYLE stays in place for every type except coin_transfer.
        int style = NotificationUtils.INBOX_STYLE;
        String msg = body, summary = "", notificationTitle = "";

        // Without a body, the title becomes the message and the type becomes the title
        if (TextUtils.isEmpty(body)) {
            // For example, type call_cost with an empty body and the title "5 coins used" shows
            // the title CALL COST and the message 5 coins used.
            notificationTitle = type.replace("_", " ").toUpperCase(Locale.getDefault());
            msg = title;
        } else
            notificationTitle = title;

        // Only coin_transfer changes the style or the summary; the other listed cases and any
        // unlisted type keep the defaults.
        switch (type) {
            case "coin_transfer":
                // The summary is set only when the message contains a comma and at least three
                // space-separated words after the first comma. For example, "Hi, You received 5 coins"
                // gives the summary "You received 5". Only coin_transfer uses BIG_TEXT_STYLE.
                String[] parts = msg.split(",");
                String[] words = parts.length > 1 ? parts[1].trim().split(" ") : new String[0];
                if (words.length >= 3)
                    summary = words[0] + " " + words[1] + " " + words[2];
                style = NotificationUtils.BIG_TEXT_STYLE;
                break;
            case "call_cost":
                break;
            case "general":
                break;
            case "registration":
                break;
            case "reward":
                break;
        }

        // NotificationUtils.showNotification receives these keys together with the tap intent, the
        // style and the drawable resource id.
        Bundle bundle = new Bundle();
        bundle.putString("title", notificationTitle);
        bundle.putString("message", msg);
        bundle.putString("summary", summary);
        bundle.putString("image", "");
        // The same id is also set by getIntent as the notification_id extra of the tap intent.
        bundle.putInt("notification_id", id);

        showNotificationMessage(bundle, intent, style, device_raw_icon);
    }

    /**
     * Return intent according to the type
     *
     * @param type   notification type
     * @param pushId currently generated id
     * @return intent to open on notification tap, or null if there is no id
     */
    private Intent getIntent(String type, int pushId) {
        Log.e(TAG, "_log : getIntent : id : " + pushId);

        int position = -1;
        String activityBackStackName = "";
        Class<?> classz;

        if (pushId == -1)
            return null;

        // general and call_cost lead to LandingActivity; coin_transfer and credit_purchase lead to
        // TransactionHistoryActivity; reward and registration lead to NotificationListActivity.
        // Any other type takes the default branch, which is LandingActivity.
        switch (type) {
            case "general":
                position = 0;
                break;
            case "coin_transfer":
                position = 2;
                break;
            case "credit_purchase":
                position = 1;
                break;
            case "call_cost":
                position = 0;
                break;
            case "reward":
                position = 3;
                break;
            case "registration":
                position = 4;
                break;
        }


        switch (position) {
            case 0:
                classz = LandingActivity.class;
                activityBackStackName = "landing_notification";
                break;
            case 1:
                classz = TransactionHistoryActivity.class;
                activityBackStackName = "transaction_history_notification";
                break;
            case 2:
                classz = TransactionHistoryActivity.class;
                activityBackStackName = "transaction_history_notification";
                break;
            case 3:
                classz = NotificationListActivity.class;
                activityBackStackName = "list_notification";
                break;
            case 4:
                classz = NotificationListActivity.class;
                activityBackStackName = "list_notification";
                break;
            default:
                classz = LandingActivity.class;
                activityBackStackName = "landing_notification";
                break;
        }

        // The id is appended to the int list stored under the back-stack name, so the ids of shown
        // notifications are kept per target screen. A repeated id is appended again.
        ArrayList<Integer> ids = PrefManager.getSharePref().getAIntList(activityBackStackName);
        ids.add(pushId);
        PrefManager.getSharePref().saveAIntList(activityBackStackName, ids);

        Intent intent = new Intent(App.getInstance().getApplicationContext(), classz);
        // Only intents bound for LandingActivity carry page_no and home_page_no, both set to 0.
        if (TextUtils.equals(activityBackStackName, "landing_notification")) {
            intent.putExtra("page_no", 0);
            intent.putExtra("home_page_no", 0);
        }
        intent.putExtra("notification_id", pushId);
        return intent;
    }

    /**
     * @param data    notification data
     * @param intent  activity to start on notification tap
     * @param style   style for notification
     * @param drawble icon for notification
     */
    private void showNotificationMessage(Bundle data, Intent intent, int style, int drawble) {
        // Pass-through: all building of the notification happens inside
        // NotificationUtils.showNotification.
        NotificationUtils.showNotification(data, intent, style, drawble);
    }

    /**
     * Handle if user is logged in into other devie
     *
     * @param data pas data map
     */
    private void handleLoginIntoAnotherDevice(Map<String, String> data) {

        // Nothing happens unless the payload holds a non-empty receiver string that parses as JSON
        // with a uid field.
        if (data.containsKey("receiver")) {

            String receiver = data.get("receiver");
            if (!TextUtils.isEmpty(receiver)) {

                try {
                    JSONObject receiverJSON = new JSONObject(receiver);
                    if (receiverJSON.has("uid")) {
                        // The logout proceeds only when the receiver uid equals the value stored
                        // under pk6; any other uid leaves everything untouched.
                        if (TextUtils.equals(receiverJSON.getString("uid"), PrefManager.getSharePref().getAString("pk6", ""))) {
                            // pk19 is saved after clearDataOnLogout, so the flag is written after
                            // whatever that call clears.
                            Utils.clearDataOnLogout();
                            PrefManager.getSharePref().saveABoolean("pk19", true);
                            // LoginActivity starts only if App reports a current activity;
                            // otherwise the data is cleared and the flag is saved without any
                            // screen change.
                            Activity currentActivity = App.getInstance().getCurrentActivity();
                            if (currentActivity != null) {
                                Intent intent = new Intent(currentActivity, LoginActivity.class);
                                // NEW_TASK is required because startActivity is called from the
                                // service context, and CLEAR_TASK removes the existing task before
                                // LoginActivity opens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    // JSON errors and any other exception are logged and swallowed, and nothing is
                    // retried.
                    e.printStackTrace();
                }

            }

        }
    }
}
