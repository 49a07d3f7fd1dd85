/*
 * Drives the push-message service directly with hand-built data maps and checks what each message
 * type leaves behind. The checks cover posted notifications and the screen each one opens, the id
 * lists kept in preferences, the stored balance, event-bus events, queued work, config reloads and
 * logout. The static push helper builds one message from alternating key/value strings and hands
 * it to a newly created service instance. Each test first logs in its own phone number. The steps
 * in everyPushType depend on their order: the balance set by the call-cost message is what the
 * coin transfer changes, and the logout at the end is what leaves no notifications.
 */
package com.norrador.ggtalk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.norrador.ggtalk.AppTestBase;
import com.norrador.ggtalk.contact.busmodel.StartOrCancelPushTimerBus;
import com.norrador.ggtalk.contact.worker.GetSyncedContactWorker;
import com.norrador.ggtalk.creditdetails.view.activity.TransactionHistoryActivity;
import com.norrador.ggtalk.fcm.service.FcmListenerService;
import com.norrador.ggtalk.fcm.work_manager.FcmRegistrationWork;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.lottery.bus_models.LotteryStoppedBus;
import com.norrador.ggtalk.more.activity.NotificationListActivity;
import com.norrador.ggtalk.more.busmodel.EmailVerifyBus;
import com.norrador.ggtalk.sso.view.LoginActivity;
import com.norrador.ggtalk.utility.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Push token registration and the app's push messages, against the server. */
public class PushTest extends AppTestBase {

    /**
     * Arguments are read in pairs as key, value, key, value. An odd count makes the last key read
     * one past the array and throw ArrayIndexOutOfBoundsException. With no arguments the message
     * carries no data at all.
     */
    static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm");
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // A service is built and created for every call, so nothing held in a service instance
        // lasts from one push to the next. What the tests check afterwards sits in preferences,
        // the notification manager and the event bus.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message.build());
    }

    NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the class name of the activity that the notification's pending intent would start,
     * using the Robolectric shadow's saved intent.
     */
    String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * Records what arrives on the default EventBus in arrival order, so tests can check it by
     * position. For the email-verify event only its boolean is kept; for the other two events the
     * event object itself is kept.
     */
    public static class Events {
        final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void on(EmailVerifyBus e) {
            seen.add(e.ismIsEmailVerify());
        }

        @Subscribe
        public void on(StartOrCancelPushTimerBus e) {
            seen.add(e);
        }

        @Subscribe
        public void on(LotteryStoppedBus e) {
            seen.add(e);
        }
    }

    @Test
    public void pushTokenRegistered() throws Exception {
        logIn("+8801711000910");
        // The flag is false right after login. The default of false keeps a missing key from
        // passing the check.
        assertFalse(prefs().getABoolean("is_fcm_registered", false));
        start(LandingActivity.class);
        // Opening the landing screen sends the token here; the wait ends once the flag turns true.
        until("token sent", () -> prefs().getABoolean("is_fcm_registered", false));
        // a token the server refuses leaves the app unregistered, so the next landing sends it again
        prefs().saveAString("pk4", "refused");
        OneTimeWorkRequest again = new OneTimeWorkRequest.Builder(FcmRegistrationWork.class).build();
        WorkManager.getInstance().enqueue(again);
        until("refused", () -> !prefs().getABoolean("is_fcm_registered", true));
    }

    @Test
    public void coinTransferWithoutCommaIsNotified() {
        logIn("+8801711000912");
        // The body has no comma, and the notification posted under id 8 keeps the whole body as
        // its text. In everyPushType, by contrast, the body with a comma yields a shorter summary
        // text.
        push("type", "coin_transfer", "notification_id", "8", "title", "Credits", "body", "You received 5 credits");
        Notification coins = shadowOf(notifications()).getNotification(8);
        assertEquals("You received 5 credits", coins.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void everyPushType() throws Exception {
        logIn("+8801711000911");
        LandingActivity landing = start(LandingActivity.class);
        Events events = new Events();
        // Registered before any push so that every bus event from the later messages is recorded.
        EventBus.getDefault().register(events);

        push("type", "general", "notification_id", "1", "title", "News", "body", "Hello all");
        // The total_point value 12.5 becomes the stored balance, checked right after with a zero
        // delta.
        push("type", "call_cost", "notification_id", "2", "title", "Call", "body", "Your call cost 3", "total_point", "12.5");
        assertEquals(12.5f, prefs().getAFloat("total_credit", 0), 0);
        push("type", "coin_transfer", "notification_id", "3", "title", "Credits", "body", "Hi, You received 5 credits from Ann");
        // After the coin transfer the stored balance goes from 12.5 to 0. The default of 12.5
        // keeps a missing key from counting as refreshed.
        until("balance refreshed", () -> prefs().getAFloat("total_credit", 12.5f) == 0f);
        push("type", "credit_purchase", "notification_id", "4", "title", "Purchase", "body", "");
        push("type", "reward", "notification_id", "5", "title", "Reward", "body", "You got 2 credits");
        push("type", "registration", "notification_id", "6", "title", "Welcome", "body", "Welcome gift");
        // This message has no notification_id and posts nothing, so seven pushes leave six
        // notifications.
        push("type", "general", "title", "No id", "body", "not shown");

        assertEquals(6, shadowOf(notifications()).size());
        Notification general = shadowOf(notifications()).getNotification(1);
        assertEquals("News", general.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LandingActivity.class.getName(), opens(general));
        assertEquals(LandingActivity.class.getName(), opens(shadowOf(notifications()).getNotification(2)));
        Notification coins = shadowOf(notifications()).getNotification(3);
        assertEquals("You received 5", coins.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals(TransactionHistoryActivity.class.getName(), opens(coins));
        Notification purchase = shadowOf(notifications()).getNotification(4);
        // With an empty body, the purchase notification shows a fixed upper-case title and uses
        // the message title as its text.
        assertEquals("CREDIT PURCHASE", purchase.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Purchase", purchase.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationListActivity.class.getName(), opens(shadowOf(notifications()).getNotification(6)));
        // Each id lands in one list key, in arrival order: 1 and 2 under landing, 3 and 4 under
        // transaction history, and 5 and 6 under the notification list.
        assertEquals("[1, 2]", prefs().getAIntList("landing_notification").toString());
        assertEquals("[3, 4]", prefs().getAIntList("transaction_history_notification").toString());
        assertEquals("[5, 6]", prefs().getAIntList("list_notification").toString());

        // Together these three pushes give exactly three bus events, checked by position: first a
        // true verify flag, then a timer event whose shouldStartTimer is false. One contact-sync
        // work item also ends up tagged with the worker's class name.
        push("type", "user_verify");
        push("type", "reload_contact");
        // Seeded with 99 so the reset to 0 shows; the read default of 1 keeps a missing key from
        // passing.
        prefs().saveALong("current_lottery_end_time", 99L);
        push("type", "lottery_stopped");
        assertEquals(0L, prefs().getALong("current_lottery_end_time", 1L));
        assertEquals(3, events.seen.size());
        assertEquals(true, events.seen.get(0));
        assertFalse(((StartOrCancelPushTimerBus) events.seen.get(1)).shouldStartTimer);
        List<WorkInfo> sync = WorkManager.getInstance().getWorkInfosByTag(GetSyncedContactWorker.class.getName()).get();
        assertEquals(1, sync.size());
        // The config has to be loaded first so that force_update can be seen clearing it before it
        // loads again.
        until("config loaded", () -> AppConfig.getInstance().isLoaded());
        push("type", "force_update");
        assertFalse(AppConfig.getInstance().isLoaded());
        until("config reloaded", () -> AppConfig.getInstance().isLoaded());

        // A logout addressed to another uid leaves pk4 set. The next one carries the uid stored
        // under pk6; it clears pk4, sets pk19 and starts the login screen.
        push("type", "logout", "receiver", "{\"uid\":\"someone-else\"}");
        assertFalse(prefs().getAString("pk4", "").isEmpty());
        push("type", "logout", "receiver", "{\"uid\":\"" + prefs().getAString("pk6", "") + "\"}");
        assertTrue(prefs().getAString("pk4", "").isEmpty());
        assertTrue(prefs().getABoolean("pk19", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // After logout a general push with an id posts nothing, and the manager's count falls from
        // six to zero.
        push("type", "general", "notification_id", "7", "title", "Logged out", "body", "dropped");
        assertEquals(0, shadowOf(notifications()).size());
    }
}
