/*
 * Runs the app's main screen: a five-page view pager holding HomeFragment, ContactFragment,
 * KeypadFragment, CreditFragment and MoreFragment in that order, switched by a bottom navigation
 * bar, with a toolbar whose title and option items change per page. onCreate builds the pager,
 * opens the requested page, starts credit and referral loading through CreditPresenter when
 * online, and then checks the contact and camera permissions. Contact handling runs from
 * checkContactPermission to getPhoneContacts, then either straight to ImportContactTask or through
 * a token refresh and a server can-sync query. A finished import triggers a contact sync. EventBus
 * subscribers update the credit title, pass sync notices to the fragments, register the address
 * book observer, and start or cancel a 20-second fallback that enqueues a synced-contact worker.
 */
package com.norrador.ggtalk.landing.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.asynctasks.RefreshTokenTask;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.utility.ChatBackgroundJsonLoader;
import com.norrador.ggtalk.contact.asynctask.ImportContactTask;
import com.norrador.ggtalk.contact.asynctask.SyncContactTask;
import com.norrador.ggtalk.contact.busmodel.ContactAccessPermissionGrantedEvent;
import com.norrador.ggtalk.contact.busmodel.ContactSyncBus;
import com.norrador.ggtalk.contact.busmodel.IntFilterStateChangeBus;
import com.norrador.ggtalk.contact.busmodel.SearchExpandBus;
import com.norrador.ggtalk.contact.busmodel.SearchFilterChangeBus;
import com.norrador.ggtalk.contact.busmodel.SetTabVisibilityBus;
import com.norrador.ggtalk.contact.busmodel.StartOrCancelPushTimerBus;
import com.norrador.ggtalk.contact.callback.ContactImportListener;
import com.norrador.ggtalk.contact.model.CanSyncResponse;
import com.norrador.ggtalk.contact.utility.AddressBookObserver;
import com.norrador.ggtalk.contact.view.fragment.ContactFragment;
import com.norrador.ggtalk.contact.worker.GetSyncedContactWorker;
import com.norrador.ggtalk.credit.fragment.CreditFragment;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.creditdetails.models.BusModelCreditUpdated;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.customview.CustomViewPager;
import com.norrador.ggtalk.fcm.util.NotificationUtils;
import com.norrador.ggtalk.fcm.work_manager.FcmRegistrationWork;
import com.norrador.ggtalk.keypad.view.KeypadFragment;
import com.norrador.ggtalk.landing.adapter.PagerAdapter;
import com.norrador.ggtalk.landing.fragment.HomeFragment;
import com.norrador.ggtalk.more.fragment.MoreFragment;
import com.norrador.ggtalk.receivers.busmodel.OnConnectionChange;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AuthConstants;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

/**
 * onContactImportFinished is the ContactImportListener callback, and the activity passes itself to
 * each ImportContactTask it starts.
 */
public class LandingActivity extends BaseActivity implements ContactImportListener {

  /**
   * Request code for the camera prompt; onRequestPermissionsResult handles only the contacts code,
   * so a camera result goes to super alone.
   */
  private static final int MY_PERMISSIONS_REQUEST_CAMERA = 200;
  /**
   * One request under this code asks for READ_CONTACTS and WRITE_CONTACTS together, and the result
   * handler reads only grantResults[0], the READ_CONTACTS entry.
   */
  private final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
  /**
   * Intent extra that picks the starting page in onCreate; when it is absent the default 2 opens
   * the keypad page.
   */
  public static final String KEY_PAGE_NO = "page_no";
  public SearchView mSearchView;
  private Toolbar mToolbar;
  private String TAG = LandingActivity.class.getSimpleName();
  private CustomViewPager mViewPager;
  private MenuItem mIntFilterMenuItem;
  private MenuItem mContactMenuItem;
  private MenuItem mSearchMenuItem;
  private MenuItem mTotalCreditMenuItem;
  private MenuItem mClearCallLogMenuItem;
  private MenuItem mStartChatMenuItem;
  private ContactFragment mContactFragment;
  private HomeFragment mHomeFragment;
  private KeypadFragment mKeypadFragment;
  private MoreFragment mMoreFragment;
  private CreditFragment mCreditFragment;
  private BottomNavigationView mBottomNavigationView;
  /**
   * Bottom navigation item checked by the last onPageSelected; it stays null until the first page
   * change, and until then item 0 is the one unchecked.
   */
  private MenuItem mMenuItem;
  /**
   * Toggled by setIntFilterMenuState and sent to subscribers in IntFilterStateChangeBus; it starts
   * false, which matches the unfilled icon.
   */
  private boolean mIsIntFilterActive;
  /**
   * Set just before the app settings screen opens, so that the next onResume clears it and runs
   * the contact check again.
   */
  private boolean isCheckingContactPermission = false;
  /**
   * True while the contacts permission dialog is up. It holds back the camera request until the
   * contacts result arrives, so the two prompts are not requested at once.
   */
  private boolean isContactPermissionRequestPending = false;
  private PagerAdapter adapter;
  private AddressBookObserver mBookObserver;
  /**
   * Created in onCreate, so it posts to the main thread; it holds the delayed fallback runnable.
   */
  private Handler mHandlerGetSyncedContacts;
  /**
   * Set true by a cancel timer event and never reset here, so later start events are ignored for
   * this activity instance.
   */
  private boolean isSyncPushReceived = false;

  /**
   * Maps each bottom navigation item to a pager index from 0 to 4; this order must match the
   * fragment list built in setUpViewPager and the titles in setToolbar.
   */
  private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
      new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
          switch (item.getItemId()) {
            case R.id.action_history:
              mViewPager.setCurrentItem(0);
              break;
            case R.id.action_contact:
              mViewPager.setCurrentItem(1);
              break;
            case R.id.action_keypad:
              mViewPager.setCurrentItem(2);
              break;
            case R.id.action_credit:
              mViewPager.setCurrentItem(3);
              break;
            case R.id.action_more:
              mViewPager.setCurrentItem(4);
              break;
          }
          // Returning false stops the bar from checking the tapped item itself; onPageSelected
          // sets the checked item once the pager moves.
          return false;
        }
      };

  private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // Before any page change, the bar's default selection is item 0, so that item is the one
      // unchecked.
      if (mMenuItem != null) {
        mMenuItem.setChecked(false);
      } else {
        mBottomNavigationView.getMenu().getItem(0).setChecked(false);
      }
      mBottomNavigationView.getMenu().getItem(position).setChecked(true);

      // The new item is kept for the next unchecking, and the option items and title are refreshed
      // for the page.
      mMenuItem = mBottomNavigationView.getMenu().getItem(position);
      updateMenu(position);
      setToolbar(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Views must be found before listeners are attached, and the pager must be set up before
    // goToPage. checkContactPermission may set isContactPermissionRequestPending, so it has to run
    // before the camera check.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_landing);
    initView();
    initListener();
    initData();
    setSupportActionBar(mToolbar);
    clearNotifications();
    setUpViewPager(savedInstanceState);
    // An out-of-range extra is clamped by the pager; for example 7 opens page 4.
    goToPage(getIntent().getIntExtra(KEY_PAGE_NO, 2));
    createAddressBookObserver();
    checkContactPermission();
    // While the contacts dialog is pending, the camera check waits for onRequestPermissionsResult.
    if (!isContactPermissionRequestPending) {
      checkCameraPermission();
    }

    if (Utils.isConnectionAvailable(LandingActivity.this)) {
      // Each load starts only when it has neither finished nor is already running, which avoids a
      // second request while one is in flight.
      if (!CreditPresenter.getInstance().isTotalCreditUpdated() &&
          !CreditPresenter.getInstance().isTotalCreditUpdateInCall()) {
        CreditPresenter.getInstance().loadAvailableCredits(
            PrefManager.getSharePref().getAString("pk6", ""),
            PrefManager.getSharePref().getAString("pk4", ""));
      }

      if (!CreditPresenter.getInstance().isPurchasableItemsLoaded() &&
          !CreditPresenter.getInstance().isPurchasableItemsLoadInCall()) {
        CreditPresenter.getInstance().loadPurchasableItems();
      }
      // Unlike the loads above, the last fortune try time is requested on every online start.
      CreditPresenter.getInstance()
          .getLastFortunetryTime(PrefManager.getSharePref().getAString("pk6", ""));

      // Referral data is requested only when no cached object exists or its cached code is empty.
      ReferralData referralCode = (ReferralData) PrefManager.getSharePref().getAnObject("referral_code",ReferralData.class);
      if(referralCode == null || TextUtils.isEmpty(referralCode.getData().getReferralCode())) {
        CreditPresenter.getInstance().getReferralData(PrefManager.getSharePref().getAString("pk6", ""),null);
      }
    } else {
      Utils.showShortToast(LandingActivity.this,
          getString(R.string.msg_no_internet));
    }

    // Runs whether or not a connection is available.
    ChatBackgroundJsonLoader.getInstance().getChatBackground();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Each fragment that is added is stored under the key that setUpViewPager reads back, so the
    // keys in both methods must match exactly, including "Credit_Fragment". A fragment that is not
    // added is skipped, and its restore then yields null.
    super.onSaveInstanceState(outState);

    if (mHomeFragment != null && mHomeFragment.isAdded()) {
      getSupportFragmentManager()
          .putFragment(outState, "base_history_fragment", mHomeFragment);
    }

    if (mContactFragment != null && mContactFragment.isAdded()) {
      getSupportFragmentManager()
          .putFragment(outState, "contact_fragment", mContactFragment);
    }

    if (mKeypadFragment != null && mKeypadFragment.isAdded()) {
      getSupportFragmentManager()
          .putFragment(outState, "keypad_fragment", mKeypadFragment);
    }
    if (mCreditFragment != null && mCreditFragment.isAdded()) {
      getSupportFragmentManager()
          .putFragment(outState, "Credit_Fragment", mCreditFragment);
    }

    if (mMoreFragment != null && mMoreFragment.isAdded()) {
      getSupportFragmentManager()
          .putFragment(outState, "more_fragment", mMoreFragment);
    }

  }

  /**
   * Cancels every notification id stored under "landing_notification" and then removes the list,
   * so the same ids are not cleared again on the next launch.
   */
  private void clearNotifications() {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        for (int id : PrefManager.getSharePref().getAIntList("landing_notification")) {
          NotificationUtils.clearNotifications(LandingActivity.this, id);
        }

        PrefManager.getSharePref().removeAKey("landing_notification");
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Back from the app settings screen: the flag is consumed first, so the check runs once per
    // visit.
    if (isCheckingContactPermission) {
      isCheckingContactPermission = false;
      checkContactPermission();
    }

    // FCM registration is scheduled on each resume until "is_fcm_registered" is true, and only
    // when Play services are updated.
    if (!PrefManager.getSharePref().getABoolean("is_fcm_registered", false)) {
      if (Utils.isPlayServiceUpdated()) {
        sendFCMTokenToServer();
      }
    }

    // The Sinch client is initialised on every resume.
    App.getInstance().initSinchClient();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the contacts observer and any pending fallback runnable, so neither outlives the
    // activity.
    unregisterAddressBookObserver();
    unRegisterCallbackForGetSyncedContacts();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
      // The held-back camera check runs once the contacts dialog closes, whether it was granted or
      // denied.
      if (isContactPermissionRequestPending) {
        isContactPermissionRequestPending = false;
        checkCameraPermission();
      }
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        // shouldAsk is true until "pk10" has been saved, which onContactImportFinished does after
        // an import.
        boolean shouldAsk = !PrefManager.getSharePref().getABoolean("pk10", false);

        getPhoneContacts(shouldAsk);
      }
    }
  }

  private void initView() {
    mToolbar = findViewById(R.id.toolbar);
    mToolbar.setTitle("");
    mViewPager = findViewById(R.id.viewpager);
    // A limit of 5 keeps all five pages alive on either side of any page, so no fragment is
    // destroyed while switching.
    mViewPager.setOffscreenPageLimit(5);
    mViewPager.changePagerScroller();
    mBottomNavigationView = findViewById(R.id.bottom_navigation);
  }

  private void initListener() {
    mBottomNavigationView
        .setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
  }

  private void initData() {
    // Created on the main thread, so the fallback runnable runs there too.
    mHandlerGetSyncedContacts = new Handler();
  }

  private void unRegisterCallbackForGetSyncedContacts() {
    try {
      mHandlerGetSyncedContacts.removeCallbacks(mRunnableGetSyncedContacts);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fallback run 20 seconds after a start timer event: if no sync push has arrived by then, it
   * enqueues a one-time GetSyncedContactWorker that waits for a network connection.
   */
  private Runnable mRunnableGetSyncedContacts = new Runnable() {
    @Override
    public void run() {
      // Checked again at run time as well as being guarded by removeCallbacks on cancel.
      if (!isSyncPushReceived) {

        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        OneTimeWorkRequest workRequest =
            new OneTimeWorkRequest.Builder(GetSyncedContactWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager instance = WorkManager.getInstance();
        // The request is enqueued only when WorkManager returns an instance.
        if (instance != null) {
          instance.enqueue(workRequest);
        }
      }
    }
  };

  /**
   * Schedules FcmRegistrationWork as a one-time request that waits for a network connection; a new
   * request is enqueued on each call.
   */
  private void sendFCMTokenToServer() {

    Log.i(TAG, "sendFCMTokenToServer: ");

    Constraints constraints = new Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build();

    OneTimeWorkRequest workRequest =
        new OneTimeWorkRequest.Builder(FcmRegistrationWork.class)
            .setConstraints(constraints)
            .build();

    WorkManager instance = WorkManager.getInstance();
    if (instance != null) {
      instance.enqueue(workRequest);
    }
  }

  /**
   * Reaches the private mShiftingMode field of the first child menu view by reflection and turns
   * shifting off for it and for each item. If the field or the casts fail, the exception is caught
   * and the bar keeps its default shifting.
   */
  private void disableShiftMode(BottomNavigationView view) {
    Log.w(TAG, "disableShiftMode: ");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        try {
          Field shiftingMode =
              menuView.getClass().getDeclaredField("mShiftingMode");
          shiftingMode.setAccessible(true);
          shiftingMode.setBoolean(menuView, false);
          shiftingMode.setAccessible(false);
          for (int i = 0; i < menuView.getChildCount(); i++) {
            BottomNavigationItemView item =
                (BottomNavigationItemView) menuView.getChildAt(i);
            item.setShifting(false);
            // set once again checked value, so view will be updated
            item.setChecked(item.getItemData().isChecked());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void setUpViewPager(@Nullable Bundle savedInstanceState) {

    Log.e(TAG, "setUpViewPager: " + savedInstanceState);
    // With no saved state every fragment is new. Otherwise each fragment is looked up by the keys
    // from onSaveInstanceState, and any of them may come back null.
    if (savedInstanceState == null) {
      mHomeFragment = new HomeFragment();
      mContactFragment = new ContactFragment();
      mKeypadFragment = new KeypadFragment();
      mCreditFragment = new CreditFragment();
      mMoreFragment = new MoreFragment();
    } else {
      mHomeFragment = (HomeFragment) getSupportFragmentManager()
          .getFragment(savedInstanceState, "base_history_fragment");
      mContactFragment = (ContactFragment) getSupportFragmentManager()
          .getFragment(savedInstanceState, "contact_fragment");
      mKeypadFragment = (KeypadFragment) getSupportFragmentManager()
          .getFragment(savedInstanceState, "keypad_fragment");
      mCreditFragment = (CreditFragment) getSupportFragmentManager()
          .getFragment(savedInstanceState, "Credit_Fragment");
      mMoreFragment = (MoreFragment) getSupportFragmentManager()
          .getFragment(savedInstanceState, "more_fragment");
    }
    if (mHomeFragment != null) {
      // The intent's "home_page_no", 0 by default, is handed to HomeFragment as its argument.
      Bundle bundle = new Bundle();
      bundle.putInt("home_page_no",
          getIntent().getIntExtra("home_page_no", 0));
      mHomeFragment.setArguments(bundle);
    }
    // List order sets the page index: 0 home, 1 contacts, 2 keypad, 3 credit, 4 more.
    ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    fragmentArrayList.add(mHomeFragment);
    fragmentArrayList.add(mContactFragment);
    fragmentArrayList.add(mKeypadFragment);
    fragmentArrayList.add(mCreditFragment);
    fragmentArrayList.add(mMoreFragment);

    // The adapter is built only once per activity instance.
    if (adapter == null) {
      adapter = new PagerAdapter(getSupportFragmentManager(), fragmentArrayList);
      mViewPager.setAdapter(adapter);
    }
  }

  /**
   * Menu and title are set here directly because asking for the page already shown, such as 0,
   * does not fire onPageSelected. getCurrentItem is read back so a clamped index is used.
   */
  private void goToPage(int pageNo) {
    mViewPager.setCurrentItem(pageNo);
    updateMenu(mViewPager.getCurrentItem());
    setToolbar(mViewPager.getCurrentItem());
  }

  /**
   * Index 3 is CreditFragment; onPageSelected then updates the menu and title.
   */
  public void goToCreditPage() {
    mViewPager.setCurrentItem(3);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Every item starts hidden, and onPrepareOptionsMenu then shows the ones that belong to the
    // current page. Search stays disabled until enableContactSearchMenu(true) is called.
    getMenuInflater().inflate(R.menu.menu_landing, menu);
    mIntFilterMenuItem = menu.findItem(R.id.action_int_filter);
    mSearchMenuItem = menu.findItem(R.id.action_search);
    mTotalCreditMenuItem = menu.findItem(R.id.action_total_credit);
    // The credit title starts from the stored "total_credit", so it shows 0 when nothing is
    // stored.
    setCreditData(PrefManager.getSharePref().getAFloat("total_credit", 0.00f));
    mContactMenuItem = menu.findItem(R.id.action_contact);
    mClearCallLogMenuItem = menu.findItem(R.id.action_clear_call_log);
    mStartChatMenuItem = menu.findItem(R.id.action_start_chat);

    mStartChatMenuItem.setVisible(false);
    mClearCallLogMenuItem.setVisible(false);
    mIntFilterMenuItem.setVisible(false);
    mSearchMenuItem.setVisible(false);
    mTotalCreditMenuItem.setVisible(false);
    mContactMenuItem.setVisible(false);
    enableContactSearchMenu(false);

    mSearchView = (SearchView) mSearchMenuItem.getActionView();
    // A large maximum width lets the expanded search field fill the toolbar.
    mSearchView.setMaxWidth(4000);
    SearchManager searchManager =
        (SearchManager) getSystemService(SEARCH_SERVICE);
    if (searchManager != null) {
      // Searchable info comes from this activity's own component.
      mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    }
    handleSearchViewActions();

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Visibility is reapplied every time the menu is prepared; returning true keeps the menu
    // shown.
    updateMenu(mViewPager.getCurrentItem());
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.action_int_filter:
        setIntFilterMenuState();
        return true;
      case R.id.action_clear_call_log:
        // Clear call log and start chat are passed to HomeFragment's child fragments; those items
        // are visible only on page 0.
        mHomeFragment.mCallHistoryFragment.clearCallHistory();
        return true;

      case R.id.action_contact:
        // The contact item acts on the keypad page at index 2, checked by type before the cast.
        if (adapter.getItem(2) instanceof KeypadFragment) {
          ((KeypadFragment) adapter.getItem(2)).selectPhonebookContact();
        }
        return true;

      case R.id.action_start_chat:
        mHomeFragment.mMessageHistoryFragment.chooseGGFoneContact();
        return true;

      case R.id.action_search:
        // The SearchView built in onCreateOptionsMenu is set again as this item's action view.
        mSearchMenuItem.setActionView(mSearchView);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Calls made before the menu exists are ignored. No state is kept, so a rebuilt menu is disabled
   * again by onCreateOptionsMenu.
   */
  public void enableContactSearchMenu(boolean isEnable) {
    if (mSearchMenuItem != null) {
      mSearchMenuItem.setEnabled(isEnable);
    }
  }

  /**
   * Sets the option items for a page index. Every item is null-checked because onPageSelected and
   * goToPage can run before the menu is created. Page 1 leaves the filter and search items alone;
   * setIntFilterMenuVisibility and setContactSearchMenuVisibility drive them.
   */
  public void updateMenu(int currentPosition) {
    if (currentPosition == 0) {
      if (mIntFilterMenuItem != null) {
        mIntFilterMenuItem.setVisible(false);
      }

      if (mSearchMenuItem != null) {
        mSearchMenuItem.setVisible(false);
      }

      if (mTotalCreditMenuItem != null) {
        mTotalCreditMenuItem.setVisible(false);
      }

      if (mContactMenuItem != null) {
        mContactMenuItem.setVisible(false);
      }

      // On page 0, clear call log shows when HomeFragment's selected page is 0 and its call
      // history is not empty. Start chat shows when the selected page is 1 and the message
      // fragment exists. Otherwise both are hidden.
      if (mClearCallLogMenuItem != null && mStartChatMenuItem != null) {

        if (mHomeFragment == null) {
          mClearCallLogMenuItem.setVisible(false);
          mStartChatMenuItem.setVisible(false);
        } else if (mHomeFragment.getSelectedHistoryPage() == 0 &&
            mHomeFragment.mCallHistoryFragment != null &&
            !mHomeFragment.mCallHistoryFragment.isHistoryEmpty()) {
          mStartChatMenuItem.setVisible(false);
          mClearCallLogMenuItem.setVisible(true);

        } else if (mHomeFragment.getSelectedHistoryPage() == 1 &&
            mHomeFragment.mMessageHistoryFragment != null) {
          mClearCallLogMenuItem.setVisible(false);
          mStartChatMenuItem.setVisible(true);
        } else {
          mClearCallLogMenuItem.setVisible(false);
          mStartChatMenuItem.setVisible(false);
        }
      }
    }

    if (currentPosition == 1) {

      if (mTotalCreditMenuItem != null) {
        mTotalCreditMenuItem.setVisible(false);
      }

      if (mContactMenuItem != null) {
        mContactMenuItem.setVisible(false);
      }

      if (mClearCallLogMenuItem != null && mStartChatMenuItem != null) {
        mClearCallLogMenuItem.setVisible(false);
        mStartChatMenuItem.setVisible(false);
      }
    }
    // Keypad page: the credit and contact items are shown.
    if (currentPosition == 2) {
      if (mIntFilterMenuItem != null) {
        mIntFilterMenuItem.setVisible(false);
      }

      if (mSearchMenuItem != null) {
        mSearchMenuItem.setVisible(false);
      }

      if (mTotalCreditMenuItem != null) {
        mTotalCreditMenuItem.setVisible(true);
      }

      if (mContactMenuItem != null) {
        mContactMenuItem.setVisible(true);
      }

      if (mClearCallLogMenuItem != null && mStartChatMenuItem != null) {
        mClearCallLogMenuItem.setVisible(false);
        mStartChatMenuItem.setVisible(false);
      }
    }
    // Credit page: only the credit total is shown.
    if (currentPosition == 3) {
      if (mIntFilterMenuItem != null) {
        mIntFilterMenuItem.setVisible(false);
      }

      if (mSearchMenuItem != null) {
        mSearchMenuItem.setVisible(false);
      }

      if (mTotalCreditMenuItem != null) {
        mTotalCreditMenuItem.setVisible(true);
      }

      if (mContactMenuItem != null) {
        mContactMenuItem.setVisible(false);
      }

      if (mClearCallLogMenuItem != null && mStartChatMenuItem != null) {
        mClearCallLogMenuItem.setVisible(false);
        mStartChatMenuItem.setVisible(false);
      }
    }
    // More page: every item is hidden.
    if (currentPosition == 4) {
      if (mIntFilterMenuItem != null) {
        mIntFilterMenuItem.setVisible(false);
      }

      if (mSearchMenuItem != null) {
        mSearchMenuItem.setVisible(false);
      }

      if (mTotalCreditMenuItem != null) {
        mTotalCreditMenuItem.setVisible(false);
      }

      if (mContactMenuItem != null) {
        mContactMenuItem.setVisible(false);
      }

      if (mClearCallLogMenuItem != null && mStartChatMenuItem != null) {
        mClearCallLogMenuItem.setVisible(false);
        mStartChatMenuItem.setVisible(false);
      }
    }

  }

  private void setToolbar(int currentPosition) {
    Log.d(TAG, "setToolbar: " + currentPosition);
    // Titles follow the pager order; any other index leaves the title unchanged.
    switch (currentPosition) {
      case 0:
        mToolbar.setTitle(getString(R.string.app_name));
        break;
      case 1:
        mToolbar.setTitle(getString(R.string.msg_contact));
        break;
      case 2:
        mToolbar.setTitle(getString(R.string.msg_call));
        break;
      case 3:
        mToolbar.setTitle(getString(R.string.msg_credit));
        break;
      case 4:
        mToolbar.setTitle(getString(R.string.msg_more));
        break;
    }
  }

  /**
   * Formats the amount through a string resource and shows it upper-cased. When the menu is not
   * created yet, the value is dropped, and the next onCreateOptionsMenu reads "total_credit"
   * instead.
   */
  private void setCreditData(double creditAmount) {
    String amount = getString(R.string.format_amount_credit, creditAmount);
    if (mTotalCreditMenuItem != null)
      mTotalCreditMenuItem.setTitle(getString(R.string.msg_total_credit, amount).toUpperCase());
  }

  public void setIntFilterMenuVisibility(boolean isShown) {

    // Showing is allowed only on page 1, while hiding works on any page; for example, a show
    // request while page 2 is open is ignored.
    if (isShown && mViewPager != null && mViewPager.getCurrentItem() != 1) {
      return;
    }

    if (mIntFilterMenuItem != null) {
      mIntFilterMenuItem.setVisible(isShown);
    }
  }

  public void setContactSearchMenuVisibility(boolean isShown) {

    // Follows the same rule as the filter item: shown only on the contacts page, hidden from
    // anywhere.
    if (isShown && mViewPager != null && mViewPager.getCurrentItem() != 1)
      return;

    if (mSearchMenuItem != null) {
      mSearchMenuItem.setVisible(isShown);
    }
  }

  public void setIntFilterMenuState() {
    // Without the menu item nothing toggles, so the flag, the icon and the posted state stay in
    // step.
    if (mIntFilterMenuItem != null) {
      mIsIntFilterActive = !mIsIntFilterActive;
      mIntFilterMenuItem
          .setIcon(mIsIntFilterActive ? R.drawable.ic_filter_fill_icon : R.drawable.ic_filter_icon);
      EventBus.getDefault().post(new IntFilterStateChangeBus(mIsIntFilterActive));
    }
  }

  public void openContactPermissionSettingsForResult() {
    // Set before opening settings so that onResume repeats the contact check when the user
    // returns.
    this.isCheckingContactPermission = true;

    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
  }

  private void createAddressBookObserver() {
    // Registers at most once, and only after "pk10" is saved and the contact permission is held.
    // The observer gets a null handler, and notifyForDescendants is false, so only notifications
    // for the Contacts content URI itself reach it.
    if (mBookObserver == null &&
        PrefManager.getSharePref().getABoolean("pk10", false)
        && Utils.hasContactPermission()) {
      Log.d(TAG, "createAddressBookObserver: ");
      mBookObserver = new AddressBookObserver(null);
      getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
          mBookObserver);
    }
  }

  private void unregisterAddressBookObserver() {
    if (mBookObserver != null) {
      getContentResolver().unregisterContentObserver(mBookObserver);
    }
  }

  @Subscribe
  public void onUpdateTotalCredit(final BusModelCreditUpdated busModelCreditUpdated) {
    // EventBus may deliver on the posting thread, so the menu title is updated on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setCreditData(busModelCreditUpdated.getCredit());
      }
    });
  }

  @Subscribe
  public void contactSyncEventBus(ContactSyncBus contactSyncBus) {
    // A finished sync is passed on to each of the three fragments that exist.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mContactFragment != null) {
          mContactFragment.onContactSynced();
        }
        if (mHomeFragment != null) {
          mHomeFragment.onContactSynced();
        }
        if (mKeypadFragment != null) {
          mKeypadFragment.onContactSynced();
        }
      }
    });
  }

  @Subscribe
  public void contactAccessPermissionGrantedBus(ContactAccessPermissionGrantedEvent e) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Registers the observer once permission is granted; the null check inside stops a second
        // registration.
        createAddressBookObserver();
      }
    });

  }

  @Subscribe
  public void startOrCancelTimerForPush(final StartOrCancelPushTimerBus timerBus) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A start event posts the fallback after 20 seconds (1000 * 20 = 20000 ms) unless a push
        // has already arrived. A cancel event marks the push as received and removes the pending
        // run.
        if (timerBus.shouldStartTimer) {
          if (!isSyncPushReceived)
            mHandlerGetSyncedContacts.postDelayed(mRunnableGetSyncedContacts, 1000 * 20);
        } else {
          isSyncPushReceived = true;
          unRegisterCallbackForGetSyncedContacts();
        }
      }
    });
  }

  @Subscribe
  public void onConnectivityChange(final OnConnectionChange connectionChange) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (connectionChange.isInternetAvailable) {
          // When the connection returns and "pk11" is still false, a contact sync is started.
          boolean hasSynced = PrefManager.getSharePref().getABoolean("pk11", false);
          if (!hasSynced) {
            syncPhoneContacts();
          }
        }
      }
    });
  }

  private void handleSearchViewActions() {
    AutoCompleteTextView searchTextView =
        (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
    try {
      // Use the custom cursor drawable for the search text field
      Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
      mCursorDrawableRes.setAccessible(true);
      mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
    } catch (Exception e) {
      e.printStackTrace();
    }
    searchTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
    searchTextView.setHint(getString(R.string.text_hint_search));
    searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.white_54_opacity));
    searchTextView.setBackgroundColor(Color.TRANSPARENT);

    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling, which uses the
        // searchable info set earlier.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Query changes reach subscribers only while the contacts page is open.
        if (mViewPager.getCurrentItem() == 1 && mContactFragment != null) {
          EventBus.getDefault().post(new SearchFilterChangeBus(newText));
        }
        return true;
      }
    });

    ImageView closeBtn = mSearchView.findViewById(R.id.search_close_btn);
    closeBtn.setColorFilter(ContextCompat.getColor(this, R.color.white));

    mSearchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        // Expanding hides the bottom bar and stops paging, so the search stays on the contacts
        // page.
        showHideViewVisibility(false);
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        // When Utils.hideKeyboard returns true, focus is cleared and false keeps the view
        // expanded; only a collapse where it returns false restores the navigation.
        if (Utils.hideKeyboard(mSearchView)) {
          mSearchView.clearFocus();
          return false;
        }
        showHideViewVisibility(true);
        return true;
      }

      // show false hides the bar, turns off paging in the pager and in ContactFragment, and posts
      // events that hide the tabs and report search as expanded; show true reverses each step.
      private void showHideViewVisibility(boolean show) {
        mBottomNavigationView.setVisibility(show ? View.VISIBLE : View.GONE);
        mViewPager.setPagingEnabled(show);
        if (mContactFragment != null) {
          mContactFragment.setPaggingEnabled(show);
        }

        EventBus.getDefault().post(new SetTabVisibilityBus(show));
        EventBus.getDefault().post(new SearchExpandBus(!show));
      }
    });
  }

  @Override
  public void onContactImportFinished() {
    // "pk10" is saved first, which later allows createAddressBookObserver to register and changes
    // checkContactPermission's path on the next launch.
    PrefManager.getSharePref()
        .saveABoolean("pk10", true);

    if (mContactFragment != null) {
      mContactFragment.onContactImported();
    }
    if (mKeypadFragment != null) {
      mKeypadFragment.onContactImported();
    }

    // Every finished import is followed by a sync with a refreshed token.
    syncPhoneContacts();
  }

  private void showContactPermissionSettingsSnackbar(String msg) {
    // The long snackbar's settings action opens the app details screen through
    // openContactPermissionSettingsForResult.
    Snackbar snackbar = Snackbar
        .make(findViewById(android.R.id.content),
            msg, Snackbar.LENGTH_LONG)
        .setAction(getString(R.string.msg_settings), new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openContactPermissionSettingsForResult();
          }
        });

    snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    snackbar.show();
  }

  private void checkContactPermission() {

    // With "pk10" and "pk11" both true and the permission held, getPhoneContacts(false) goes to
    // the server can-sync query. Without the permission, the snackbar shows only when a rationale
    // is due.
    if (PrefManager.getSharePref().getABoolean("pk10", false)
        && PrefManager.getSharePref().getABoolean("pk11", false)) {

      if (Utils.hasContactPermission()) {
        getPhoneContacts(false);
      } else {
        boolean isFirstAsk = ActivityCompat.shouldShowRequestPermissionRationale(
            LandingActivity.this, Manifest.permission.READ_CONTACTS);

        if (isFirstAsk) {
          showContactPermissionSettingsSnackbar(getResources().getString(R.string.msg_permission_contact));
        }
      }
    } else {
      // Otherwise a missing permission is requested, and a held one leads to import or sync with
      // shouldAsk true until "pk10" is saved.
      if (!Utils.hasContactPermission()) {
        onRequestContactPermission();
      } else {
        boolean shouldAsk = !PrefManager.getSharePref().getABoolean("pk10", false);
        getPhoneContacts(shouldAsk);
      }

    }
  }

  private void checkCameraPermission() {

    // The camera is requested when no rationale is due. When one is due, the settings snackbar
    // shows only if "pk11" is true.
    if (!Utils.hasCameraPermission()) {
      boolean isFirstAsk =
          ActivityCompat.shouldShowRequestPermissionRationale(LandingActivity.this,
              Manifest.permission.CAMERA);

      if (!isFirstAsk) {
        ActivityCompat.requestPermissions(LandingActivity.this,
            new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
      } else {
        boolean hasSyncedContact = PrefManager.getSharePref().getABoolean("pk11", false);

        if (hasSyncedContact) {
          showContactPermissionSettingsSnackbar(getResources().getString(R.string.msg_permission_contact));
        }
      }
    }
  }

  private void onRequestContactPermission() {
    // When no rationale is due, both contact permissions are requested and the pending flag holds
    // back the camera check. Otherwise the settings snackbar shows only if "pk11" is true.
    boolean isFirstTime = !ActivityCompat.shouldShowRequestPermissionRationale(
        LandingActivity.this, Manifest.permission.READ_CONTACTS);

    if (isFirstTime) {
      ActivityCompat.requestPermissions(LandingActivity.this,
          new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
          MY_PERMISSIONS_REQUEST_READ_CONTACTS);
      isContactPermissionRequestPending = true;
    } else {
      boolean hasSyncedContact = PrefManager.getSharePref().getABoolean("pk11", false);
      if (hasSyncedContact) {
        showContactPermissionSettingsSnackbar(getResources().getString(R.string.msg_permission_contact));
      }
    }
  }

  /**
   * While "pk11" is false, contacts are imported directly; after that, the server is asked first
   * whether a sync is allowed.
   */
  private void getPhoneContacts(boolean shouldAsk) {

    if (!PrefManager.getSharePref().getABoolean("pk11", false)) {
      new ImportContactTask(this, shouldAsk).execute();
    } else {
      getServerPermissionForSync(shouldAsk);
    }
  }

  private void syncPhoneContacts() {
    // The token is refreshed before any sync. AUTHENTICATED starts the sync, AUTH_FAILED logs out,
    // SSL_HANDSHAKE_EXCEPTION shows the date and time settings alert, and AUTH_ERROR_UNKNOWN shows
    // a generic error. Any other status does nothing.
    new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
      @Override
      public void onTokenRefresh(int status) {
        switch (status) {
          case AuthConstants.AUTHENTICATED:
            new SyncContactTask(false, true).execute();
            break;
          case AuthConstants.AUTH_FAILED:
            LogoutHandler logoutHandler = new LogoutHandler(LandingActivity.this);
            logoutHandler.makeLogout();
            break;
          case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
            Utils.showDateTimeSettingsAlert(LandingActivity.this);
            break;
          case AuthConstants.AUTH_ERROR_UNKNOWN:
            Utils.showShortToast(getApplicationContext(), getString(R.string.error_something_wrong));
            break;
        }
      }
    }).execute();
  }

  private void getServerPermissionForSync(final boolean isFirstImport) {
    // Status handling matches syncPhoneContacts, and only AUTHENTICATED reaches the API call.
    new RefreshTokenTask(new RefreshTokenTask.OnRefreshTokenListener() {
      @Override
      public void onTokenRefresh(int status) {
        switch (status) {
          case AuthConstants.AUTHENTICATED:
            // isFirstImport is passed on as isToAsk and reaches ImportContactTask unchanged.
            callApiOfServerPermissionForSync(isFirstImport);
            break;
          case AuthConstants.AUTH_FAILED:
            LogoutHandler logoutHandler = new LogoutHandler(LandingActivity.this);
            logoutHandler.makeLogout();
            break;
          case AuthConstants.SSL_HANDSHAKE_EXCEPTION:
            Utils.showDateTimeSettingsAlert(LandingActivity.this);
            break;
          case AuthConstants.AUTH_ERROR_UNKNOWN:
            Utils.showShortToast(getApplicationContext(), getString(R.string.error_something_wrong));
            break;
        }
      }
    }).execute();
  }

  /**
   * Sends the stored "pk4" value and the device id. The try block covers only creating and
   * enqueueing the call; the callbacks run later, outside it.
   */
  private void callApiOfServerPermissionForSync(boolean isToAsk) {
    try {
      ApiCall apiCall = ApiClient.getClientForContact().create(ApiCall.class);
      Call<CanSyncResponse> call = apiCall.canSyncContacts(
          PrefManager.getSharePref().getAString("pk4", ""),
          Utils.getDeviceId()
      );

      call.enqueue(new retrofit2.Callback<CanSyncResponse>() {
        @Override
        public void onResponse(@NonNull Call<CanSyncResponse> call, @NonNull Response<CanSyncResponse> response) {
          if (response.body() != null) {

            // Only a body whose status is "success", in any case, acts. Other statuses, a null
            // body and a failed call are only logged.
            if (Utils.isValidString(response.body().getStatus()) &&
                "success".equalsIgnoreCase(response.body().getStatus())) {
              Log.e(TAG, "Can Sync? " + response.body().getCanSync().isCanSync());

              if (response.body().getCanSync().isCanSync()) {
                handleServerPermissionForSync(true, isToAsk);
              } else {
                handleServerPermissionForSync(false, isToAsk);
              }
            }
          } else {
            Log.e(TAG, "response is null");
          }
        }

        @Override
        public void onFailure(@NonNull Call<CanSyncResponse> call, @NonNull Throwable t) {
          Log.e(TAG, "failed: " + t.getMessage());
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handleServerPermissionForSync(boolean isToSync, boolean isToAsk) {
    // When the server allows a sync, contacts are imported with the same ask flag; otherwise
    // nothing happens if the observer was never registered.
    if (isToSync) {
      new ImportContactTask(this, isToAsk).execute();
    } else {
      // Notify the address book observer so the local contact list is refreshed
      if (mBookObserver != null) {
        mBookObserver.onChange(true);
      }
    }
  }

}
