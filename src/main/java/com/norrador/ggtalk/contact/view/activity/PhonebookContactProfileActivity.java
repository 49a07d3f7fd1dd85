/*
 * Shows the profile of one device phonebook contact and lets the user call, video call, message or
 * invite it. The presenter reads the contact from the launching intent, then loads every number
 * sharing its device contact id, split into all numbers and numbers of app users, then fetches
 * call rates, and each step reports back through the callbacks below until bindData fills the
 * screen. An action button acts at once when exactly one number fits it, and otherwise opens a
 * popup of numbers. The popup stores the chosen action in userAction, which
 * dismissPopupAndTakeAction reads when a number is picked. A banner ad is added when an ad unit id
 * is configured.
 */
package com.norrador.ggtalk.contact.view.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.contact.busmodel.ContactSyncBus;
import com.norrador.ggtalk.contact.callback.PhonebookContactProfilePresenterListener;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.presenter.PhonebookContactProfilePresenter;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.adapter.PhonebookNumbersAdapter;
import com.norrador.ggtalk.contact.view.adapter.PopupOfNumbersAdapter;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.CallUtils;
import com.norrador.ggtalk.utility.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PhonebookContactProfileActivity extends BaseActivity implements PhonebookContactProfilePresenterListener, View.OnClickListener {

  /**
   * Actions a popup of numbers can be opened for. With source retention the annotation only lets
   * lint check int arguments; at runtime these are plain ints held in userAction.
   */
  @IntDef({UserAction.PAID_CALL,UserAction.FREE_AUDIO_CALL,UserAction.FREE_VIDEO_CALL,UserAction.MESSAGING,UserAction.INVITE_CONTACT})
  @Retention(RetentionPolicy.SOURCE)
  public @interface UserAction {
    int PAID_CALL = 0;
    int FREE_AUDIO_CALL = 1;
    int FREE_VIDEO_CALL = 2;
    int MESSAGING = 3;
    int INVITE_CONTACT = 4;
  }

  private CircleImageView ivIcon;
  private TextView tvTitle, tvPaidCall, tvFreeCall, tvVideoCall, tvMessage;
  private ProgressBar progressBar;
  private View viewUserAction;
  private RecyclerView rvPhonebookNumbers;
  private PhonebookNumbersAdapter phonebookNumbersAdapter;
  private PhonebookContactProfilePresenter phonebookContactProfilePresenter;
  /**
   * The three lists start empty in initAdapter so that onClick and bindData never see null, and
   * the presenter callbacks later replace them with new instances.
   */
  private List<CallRate> callRateList;
  private ArrayList<Contact> contactList, ggtalkUserList;
  /**
   * Null until onSetContactModel accepts a contact with a device contact id; the menu actions and
   * contact sync re-queries use it.
   */
  private Contact mContact;
  private LinearLayout adViewContainer;
  private AdView mAdView;
  private Handler mAdHandler;
  private AlertDialog popUpForCall;
  /**
   * Written by showPopupOfNumbers and read by dismissPopupAndTakeAction, so it always holds the
   * action of the most recently opened popup.
   */
  public int userAction;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The order matters: setListeners and initAdapter use views found by initView, and the
    // presenter is started only after the lists and adapter exist, so callbacks that touch them
    // find them set.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_phonebook_contact_profile);
    setUpToolbar();
    initView();
    setListeners();
    initAdapter();
    initPresenterData();
    initAd();
  }

  @Override
  protected void onDestroy() {
    // Drops the pending delayed ad load so it cannot run on an AdView that is destroyed just
    // below.
    if (mAdHandler != null) {
      mAdHandler.removeCallbacksAndMessages(null);
    }
    if (mAdView != null) {
      mAdView.destroy();
    }
    super.onDestroy();
  }

  private void setUpToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
    ivBack.setOnClickListener(this);
    ivIcon = (CircleImageView) findViewById(R.id.iv_contact);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    TextView tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);
    tvSubtitle.setText(R.string.text_phonebook_contact);
    setSupportActionBar(toolbar);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_phonebook_contact, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_edit:
        editContact();
        break;
      case R.id.action_remove_contact:
        ContactUtils contactUtils=new ContactUtils();
        // Shows the delete confirmation for the current contact; mContact is passed as loaded by
        // the presenter.
        contactUtils.showDeleteContactAlert(this,mContact,true);
        break;
    }
    // Both menu actions fall through to the superclass result instead of returning true
    // themselves.
    return super.onOptionsItemSelected(item);
  }

  private void initView() {
    tvPaidCall = (TextView) findViewById(R.id.tv_paid_call);
    tvFreeCall = (TextView) findViewById(R.id.tv_free_call);
    tvVideoCall = (TextView) findViewById(R.id.tv_video_call);
    tvMessage = (TextView) findViewById(R.id.tv_message);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    viewUserAction = (View) findViewById(R.id.view_user_action);
    adViewContainer = (LinearLayout) findViewById(R.id.adViewContainer);
    rvPhonebookNumbers = (RecyclerView) findViewById(R.id.rv_phonebook_numbers);
    rvPhonebookNumbers.setLayoutManager(new LinearLayoutManager(this));
  }

  private void initAd() {
    //Banner Ad
    if (TextUtils.isEmpty(AppConfig.BANNER_AD_ID)) {
      adViewContainer.setVisibility(View.GONE);
    } else {
      final AdView adView = new AdView(this);
      mAdView = adView;
      adView.setAdSize(AdSize.SMART_BANNER);
      adView.setAdUnitId(AppConfig.BANNER_AD_ID.trim());
      ViewGroup.LayoutParams layoutParams = adViewContainer.getLayoutParams();
      // Fixes the container height to the smart banner height for this device before the ad loads,
      // so the layout does not jump when it arrives.
      layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(this);
      adViewContainer.setLayoutParams(layoutParams);
      adViewContainer.addView(adView);
      mAdHandler = new Handler();
      // The first ad request is posted 500 ms later instead of being made during onCreate.
      mAdHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          AdRequest adRequest = new AdRequest.Builder().build();
          adView.loadAd(adRequest);
        }
      }, 500);
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i) {
          super.onAdFailedToLoad(i);
          // A failed load hides the whole container, so no empty reserved strip remains.
          adViewContainer.setVisibility(View.GONE);
        }
      });
    }
    // Ad End
  }

  private void setListeners() {
    tvPaidCall.setOnClickListener(this);
    tvFreeCall.setOnClickListener(this);
    tvVideoCall.setOnClickListener(this);
    tvMessage.setOnClickListener(this);

  }

  private void initPresenterData() {
    phonebookContactProfilePresenter = new PhonebookContactProfilePresenter();
    phonebookContactProfilePresenter.setPresenterListener(this);
    phonebookContactProfilePresenter.getBundleData(getIntent());
  }

  private void initAdapter() {
    ggtalkUserList = new ArrayList<>();
    contactList = new ArrayList<>();
    callRateList = new ArrayList<>();
    phonebookNumbersAdapter = new PhonebookNumbersAdapter(this, contactList, ggtalkUserList, callRateList);
    rvPhonebookNumbers.setAdapter(phonebookNumbersAdapter);
  }

  private void setContactData() {
    // An unnamed contact is titled with its original phonebook number instead.
    if (!TextUtils.isEmpty(mContact.getName())) {
      tvTitle.setText(mContact.getName());
    } else {
      tvTitle.setText(mContact.getOriginalPhonebookNumber());
    }
    if (!TextUtils.isEmpty(mContact.getProfileImageUri())) {
      Utils.setImageFromUri(ivIcon, mContact.getProfileImageUri(), R.drawable.placeholder_contact_with_background, true);
    } else {
      ivIcon.setImageResource(R.drawable.placeholder_contact_with_background);
    }
  }

  /**
   * Called with the number picked from the popup. It dismisses the popup first, then dispatches on
   * the action saved by showPopupOfNumbers. A value outside the five UserAction constants does
   * nothing.
   */
  public void dismissPopupAndTakeAction(Contact contact) {
    if(popUpForCall !=null && popUpForCall.isShowing()){
      popUpForCall.dismiss();
    }
    switch (userAction){
      case UserAction.PAID_CALL:
        CallUtils.appToCellularCall(this,contact);
        break;
      case UserAction.FREE_AUDIO_CALL:
        CallUtils.appToAppFreeAudioCall(this,contact);
        break;
      case UserAction.FREE_VIDEO_CALL:
        CallUtils.appToAppFreeVideoCall(this,contact);
        break;
      case UserAction.MESSAGING:
        ChatUtils.startOneToOneChat(this,contact.getProfileFullPhone());
        break;
      case UserAction.INVITE_CONTACT:
        inviteContact(contact);
        break;
    }
  }

  /**
   * Uses the referral code cached in preferences under "referral_code" when it is present and
   * non-empty. Otherwise it asks CreditPresenter for one using the stored "pk6" string, and the
   * SMS is sent from the getCode callback. A failure only shows a toast, and onApplied is ignored
   * here.
   */
  public void inviteContact(final Contact contact) {
    ReferralData referralData = (ReferralData) PrefManager.getSharePref().getAnObject(
        "referral_code",ReferralData.class);
    if (referralData != null && !TextUtils.isEmpty(referralData.getData().getReferralCode())) {
      sendInviteSMS(contact,referralData.getData().getReferralCode());
    } else {
      CreditPresenter.getInstance().getReferralData(PrefManager.getSharePref()
          .getAString("pk6", ""), new RedeemListener() {

        @Override
        public void onFailed(String errorMessage) {
          Utils.showShortToast(PhonebookContactProfileActivity.this, getString(R.string.error_something_wrong));
        }

        @Override
        public void onApplied(boolean isApplied,double balance) {

        }

        @Override
        public void getCode(String referralCode) {
          sendInviteSMS(contact, referralCode);
        }
      });
    }
  }

  private void sendInviteSMS(Contact contact,String referralCode) {
    Intent intent;
    // From KitKat on, an ACTION_SENDTO smsto: URI carries the encoded number, and the intent is
    // pinned to the default SMS app when one is set. Older versions use ACTION_VIEW with the
    // mms-sms type and an "address" extra. Both paths put the same invitation text, built from the
    // share URL and the referral code, in "sms_body".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
      intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
          + Uri.encode(contact.getOriginalPhonebookNumber())));
      intent.putExtra("sms_body", getString(R.string.msg_invitation_app_link, AppConfig.APP_SHARE_URL,referralCode));
      if (defaultSmsPackageName != null) {
        intent.setPackage(defaultSmsPackageName);
      }
    } else {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setType("vnd.android-dir/mms-sms");
      intent.putExtra("address", contact.getOriginalPhonebookNumber());
      intent.putExtra("sms_body", getResources().getString(R.string.msg_invitation_app_link, AppConfig.APP_SHARE_URL,referralCode));
    }
    // Checking resolveActivity first avoids an ActivityNotFoundException when no app can handle
    // the intent, and shows a toast instead.
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    } else {
      Utils.showShortToast(PhonebookContactProfileActivity.this, getString(R.string.message_no_app_available));
    }
  }

  public void showPopupOfNumbers(@UserAction int userAction){
    this.userAction=userAction;
    ArrayList<Contact> popupContactList=null;
    // Picks the numbers the popup offers. A paid call offers every number. Invite offers a copy of
    // all numbers minus app users, so contactList itself is untouched. For example, numbers A, B
    // and C with B an app user give A and C. Every other value falls to the default and offers app
    // users only.
    switch (userAction){
      case UserAction.PAID_CALL:
        popupContactList=contactList;
        break;
      case UserAction.FREE_AUDIO_CALL:
      case UserAction.FREE_VIDEO_CALL:
      case UserAction.MESSAGING:
      default:
        popupContactList=ggtalkUserList;
        break;
      case UserAction.INVITE_CONTACT:
        popupContactList=new ArrayList<Contact>(contactList);
        popupContactList.removeAll(ggtalkUserList);
        break;
    }
    PopupOfNumbersAdapter adapter=new PopupOfNumbersAdapter(this,popupContactList,callRateList,userAction);
    View view= LayoutInflater.from(this).inflate(R.layout.view_popup_numbers,null);
    RecyclerView popupNumbers=(RecyclerView)view.findViewById(R.id.rv_popup_numbers);
    popupNumbers.setLayoutManager(new LinearLayoutManager(this));
    popupNumbers.setAdapter(adapter);

    AlertDialog.Builder builder=new AlertDialog.Builder(this);
    builder.setView(view);
    // Each call builds a new dialog and overwrites popUpForCall, so only the latest one is
    // dismissed by dismissPopupAndTakeAction.
    popUpForCall =builder.create();
    popUpForCall.show();
  }

  private void editContact() {
    Intent intent = new Intent(Intent.ACTION_EDIT);
    // The device contact id is stored as a string and must be numeric, because Long.valueOf parses
    // it into the contact URI passed to the system editor.
    intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(mContact.getDeviceContactId())));
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    } else {
      Utils.showShortToast(PhonebookContactProfileActivity.this, getString(R.string.message_no_app_available));
    }
  }

  /**
   * Returns the first non-empty rate in number order. For example, if the first number has no rate
   * and the second has "0.02", the result is "0.02". It returns "" when there are no numbers or no
   * number has a rate.
   */
  private String getCallRate() {
    ContactUtils contactUtils = new ContactUtils();
    if (contactList != null && contactList.size() > 0) {
      for (int i = 0; i < contactList.size(); i++) {
        String callrate = contactUtils.getCallRate(callRateList, contactList.get(i).getOriginalPhonebookNumber());
        if (!TextUtils.isEmpty(callrate)) {
          return callrate;
        }
      }
    }
    return "";
  }

  /**
   * Reached from both call-rate callbacks. After an error, callRateList keeps its earlier value,
   * which is the empty list unless rates were fetched before.
   */
  private void bindData() {
    progressBar.setVisibility(View.INVISIBLE);
    rvPhonebookNumbers.setVisibility(View.VISIBLE);
    phonebookNumbersAdapter.setAdapterData(contactList, ggtalkUserList, callRateList);
    // Free call, video call and message make sense only for app users, so the three buttons are
    // shown only when at least one number belongs to one.
    if(ggtalkUserList.size()>0){
      tvFreeCall.setVisibility(View.VISIBLE);
      tvVideoCall.setVisibility(View.VISIBLE);
      tvMessage.setVisibility(View.VISIBLE);
    }else{
      tvFreeCall.setVisibility(View.GONE);
      tvVideoCall.setVisibility(View.GONE);
      tvMessage.setVisibility(View.GONE);
    }
    String callrate = getCallRate();
    if (!TextUtils.isEmpty(callrate)) {
      // With a known rate, the paid call button shows it through the s_c_min format; otherwise it
      // shows the generic call text.
      tvPaidCall.setText(getResources().getString(R.string.s_c_min, callrate));
    } else {
      tvPaidCall.setText(getResources().getString(R.string.msg_call));
    }
    // The action bar is revealed only now, after the lists it depends on are in place.
    viewUserAction.setVisibility(View.VISIBLE);
  }

  @Subscribe()
  public void contactSyncEventBus(final ContactSyncBus contactSyncBus) {
    // The presenter re-query runs on the UI thread, since the event may be delivered on another
    // thread, and reloads mContact so the screen reflects the synced data.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        phonebookContactProfilePresenter.getContactFromDb(mContact);
      }
    });
  }

  /*------------------------------- Presenter callbacks --------------------------------------*/
  @Override
  public void onSetContactModel(Contact contact,boolean isRemoved) {
    // A contact counts as found only when it is non-null and has a device contact id. Otherwise
    // the toast says whether it was removed or not found, and the screen closes. On success,
    // loading the numbers that share this id leads on to onSetAllContacts.
    if (contact != null && !TextUtils.isEmpty(contact.getDeviceContactId())) {
      mContact = contact;
      setContactData();
      phonebookContactProfilePresenter.getContactsWithSameDeviceContactId(mContact.getDeviceContactId());
    } else {
      if(!isRemoved){
        Utils.showShortToast(getApplicationContext(), getString(R.string.text_contact_not_found));
      }else{
        Utils.showShortToast(getApplicationContext(), getString(R.string.text_removed_contact));
      }
      finish();
    }
  }

  @Override
  public void onSetAllContacts(ArrayList<Contact> numbers, ArrayList<Contact> ggtalkUserList) {
    // The new lists reach the adapter only later, through setAdapterData in bindData, once the
    // call-rate request answers.
    this.contactList = numbers;
    this.ggtalkUserList = ggtalkUserList;
    phonebookContactProfilePresenter.callNumberWiseCallRateApi(numbers);
  }

  @Override
  public void onSuccessGetCallRate(List<CallRate> callRateList) {
    this.callRateList=callRateList;
    bindData();
  }

  @Override
  public void onErrorGetCallRate(String errorMessage) {
    // An error still binds the data, so the screen shows the numbers with the generic call text
    // instead of staying on the progress bar.
    bindData();
  }

  /*------------------------------- listeners callbacks --------------------------------------*/
  @Override
  public void onClick(View v) {
    // Each action button calls at once when exactly one number fits. With zero or several numbers
    // it opens the popup, which lists nothing when there are zero. The three app-user buttons stay
    // hidden while no number belongs to an app user.
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_paid_call:
        if(contactList.size()==1){
          CallUtils.appToCellularCall(this,contactList.get(0));
        }else{
          showPopupOfNumbers(UserAction.PAID_CALL);
        }
        break;
      case R.id.tv_free_call:
        if(ggtalkUserList.size()==1){
          CallUtils.appToAppFreeAudioCall(this,ggtalkUserList.get(0));
        }else{
          showPopupOfNumbers(UserAction.FREE_AUDIO_CALL);
        }
        break;
      case R.id.tv_video_call:
        if(ggtalkUserList.size()==1){
          CallUtils.appToAppFreeVideoCall(this,ggtalkUserList.get(0));
        }else{
          showPopupOfNumbers(UserAction.FREE_VIDEO_CALL);
        }
        break;
      case R.id.tv_message:
        if(ggtalkUserList.size()==1){
          ChatUtils.startOneToOneChat(this,ggtalkUserList.get(0).getProfileFullPhone());
        }else{
          showPopupOfNumbers(UserAction.MESSAGING);
        }
        break;
    }
  }
}
