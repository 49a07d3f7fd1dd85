/*
 * Hosts a two-page contacts pager with a tab strip and a search icon, and swaps it for a "not
 * synced" panel or a progress bar. onFragmentInflated binds views and listeners, and then
 * onFragmentCreated registers with EventBus, builds the pager, applies the current page's menu
 * state and picks the first visibility state. It picks that state from the contact permission and
 * the stored "pk10" flag. setNotSyncedVisibility switches between the three states and also
 * toggles the LandingActivity menus. It shares isSearchExpanded with the search-icon logic, and a
 * SetTabVisibilityBus event sets that flag. Import and sync callbacks are moved onto the UI thread
 * and passed on to the child pages.
 */
package com.norrador.ggtalk.contact.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseViewStubFragment;
import com.norrador.ggtalk.contact.busmodel.SetTabVisibilityBus;
import com.norrador.ggtalk.contact.view.activity.DirectorySearchActivity;
import com.norrador.ggtalk.contact.view.adapter.ContactPagerAdapter;
import com.norrador.ggtalk.customview.CustomViewPager;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactFragment extends BaseViewStubFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String TAG = "contact_fragment";

    private ImageView ivSearchContact;
    private TabLayout tabContact;
    private CustomViewPager viewPagerContact;
    private PhonebookFragment mPhonebookFragment;
    private GGFoneContactFragment mGGFoneContactFragment;
    private View viewNotSynced;
    private Button btnSettings;
    private ProgressBar progressBar;
    /**
     * True while a SetTabVisibilityBus event has hidden the tabs; while it is set,
     * setNotSyncedVisibility and showOrHideFabSearchContact will not re-show the tab strip or
     * search icon.
     */
    private boolean isSearchExpanded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpViewPager always makes new child instances and keeps references only to those, so
        // restored copies left in the child manager would never get updateUI or the sync
        // callbacks.
        if (savedInstanceState != null) {
            // Drop child fragments restored from saved state
            removeAllChildFragments();
            Log.e("fragment_removed", "yes");
        }
    }

    private void removeAllChildFragments() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList.isEmpty()) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment f : fragmentList) {
            // getFragments() can hold null entries, and only fragments currently added can be
            // removed.
            if (f != null && f.isAdded()) {
                fragmentTransaction.remove(f);
            }
        }
        // Unlike commit(), this does not throw if the state has already been saved; the removal
        // may then be lost.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInflated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        setListeners();
    }

    @Override
    public void onFragmentCreated(@NonNull Bundle savedInstance) {
        super.onFragmentCreated(savedInstance);
        registerEventBus();
        setUpViewPager();
        // A page-change listener fires only on changes, so the page shown at start is applied by
        // hand to set its menu and search icon.
        onPageSelected(viewPagerContact.getCurrentItem());

        if (getActivity() instanceof LandingActivity) {
            ((LandingActivity) getActivity()).enableContactSearchMenu(true);
        }

        // With permission the panel is hidden. Without permission it is shown only while "pk10" is
        // false. With no permission and "pk10" true, nothing changes here.
        if (Utils.hasContactPermission()) {
            setNotSyncedVisibility(false);
        } else if (!PrefManager.getSharePref().getABoolean("pk10", false)) {
            setNotSyncedVisibility(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the panel once permission turns up while the fragment was paused, such as after
        // the settings screen opened from btn_settings.
        if (isCreated() && viewNotSynced != null && viewNotSynced.getVisibility() == View.VISIBLE && Utils.hasContactPermission()) {
            setNotSyncedVisibility(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before views exist, when viewPagerContact is still null, hence the
        // isAdded and isCreated guard.
        if (isAdded() && isCreated() && isVisibleToUser) {
            onPageSelected(viewPagerContact.getCurrentItem());
        }
        updateChildUI();
    }

    private void updateChildUI() {
        // Children are refreshed only when this fragment is attached, has its views and is shown
        // to the user.
        if (!isAdded() || !isCreated() || !getUserVisibleHint()) {
            return;
        }
        if (mPhonebookFragment != null) {
            mPhonebookFragment.updateUI();
        }
        if (mGGFoneContactFragment != null) {
            mGGFoneContactFragment.updateUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }

    private void initView(View view) {

        ivSearchContact = view.findViewById(R.id.iv_search_contact);
        tabContact = view.findViewById(R.id.tab_contact);
        viewPagerContact = view.findViewById(R.id.viewpager_contact);
        // A limit of 2 keeps both pages of this two-page pager alive, so both child fragments keep
        // their views.
        viewPagerContact.setOffscreenPageLimit(2);
        viewNotSynced = view.findViewById(R.id.layout_not_synced);
        btnSettings = view.findViewById(R.id.btn_settings);
        progressBar = view.findViewById(R.id.progress_bar);
    }

    private void setListeners() {
        ivSearchContact.setOnClickListener(this);

        btnSettings.setOnClickListener(this);
        viewPagerContact.addOnPageChangeListener(this);
    }

    /**
     * Does nothing until initView has bound the pager.
     */
    public void setPaggingEnabled(boolean enabled) {
        if (viewPagerContact != null) {
            viewPagerContact.setPagingEnabled(enabled);
        }
    }

    /**
     * Page order matters: index 0 is the phonebook page and index 1 the GGFone page, which is what
     * onPageSelected switches on; titles are added in the same order.
     */
    private void setUpViewPager() {

        mPhonebookFragment = new PhonebookFragment();
        mGGFoneContactFragment = new GGFoneContactFragment();

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mPhonebookFragment);
        fragmentList.add(mGGFoneContactFragment);

        ArrayList<String> mTitle = new ArrayList<>();
        mTitle.add(getString(R.string.title_contact_tab_all));
        mTitle.add(getString(R.string.title_contact_tab_ggfone));

        ContactPagerAdapter mViewPagerAdapter = new ContactPagerAdapter(getChildFragmentManager(), fragmentList, mTitle);
        viewPagerContact.setAdapter(mViewPagerAdapter);
        tabContact.setupWithViewPager(viewPagerContact);
    }

    @Override
    public int getFragmentLayoutRes() {
        return R.layout.fragment_contact;
    }


    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so a repeat call is skipped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            // Paired with registerEventBus so the destroyed fragment gets no further events.
            EventBus.getDefault().unregister(this);
        }
    }

    private void setFilterMenuVisibility(boolean visible) {
        if (getActivity() instanceof LandingActivity) {
            ((LandingActivity) getActivity()).setIntFilterMenuVisibility(visible);
        }
    }

    private void setContactSearchMenuVisibility(boolean visible) {
        if (getActivity() instanceof LandingActivity) {
            ((LandingActivity) getActivity()).setContactSearchMenuVisibility(visible);
        }
    }

    private void setNotSyncedVisibility(boolean visible) {
        if (!isAdded() || !isCreated()) {
            //if fragment is not added or fragment is not created then we should leave this call
            return;
        }
        // The three states are: the panel alone; tabs and pager when "pk10" is true; or a progress
        // bar with both menus off when it is false.
        if (visible) {
            setContactSearchMenuVisibility(false);
            setFilterMenuVisibility(false);
            viewNotSynced.setVisibility(View.VISIBLE);
            tabContact.setVisibility(View.INVISIBLE);
            viewPagerContact.setVisibility(View.INVISIBLE);
            ivSearchContact.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (PrefManager.getSharePref().getABoolean("pk10", false)) {
                setContactSearchMenuVisibility(true);
                // This runs before the panel is hidden below, so the filter menu comes back only
                // when leaving the panel; if the panel was already hidden, the filter menu is left
                // as it was.
                if (viewNotSynced.getVisibility() == View.VISIBLE) {
                    setFilterMenuVisibility(true);
                }

                // The tab strip stays hidden while search is expanded, but the pager is still
                // shown.
                if (!isSearchExpanded) {
                    tabContact.setVisibility(View.VISIBLE);
                }
                viewPagerContact.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                setContactSearchMenuVisibility(false);
                setFilterMenuVisibility(false);
                tabContact.setVisibility(View.INVISIBLE);
                viewPagerContact.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            if (!isSearchExpanded) {
                ivSearchContact.setVisibility(View.VISIBLE);
            }
            viewNotSynced.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hiding always applies, but showing is guarded by the conditions below.
     */
    public void showOrHideFabSearchContact(final boolean show) {
        if (show) {
            // Never re-shows the icon while search is expanded or the not-synced panel is shown.
            if (!isSearchExpanded && (viewNotSynced == null || viewNotSynced.getVisibility() != View.VISIBLE)
                    && ivSearchContact.getVisibility() != View.VISIBLE) {
                ivSearchContact.setVisibility(View.VISIBLE);
            }
        } else {
            if (ivSearchContact.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the icon's layout space, whereas the bus handler uses GONE.
                ivSearchContact.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * EventBus delivers on the posting thread by default, so the view changes are posted to the UI
     * thread; a detached fragment has no activity and ignores the event.
     */
    @Subscribe
    public void setUpTabVisibilityEventBus(SetTabVisibilityBus event) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isShow false means search is expanded, so the tabs and icon go GONE. isShow true
                // shows the tabs, and shows the icon only if the not-synced panel is not visible.
                isSearchExpanded = !event.isShow;
                if (tabContact != null) {
                    tabContact.setVisibility(event.isShow ? View.VISIBLE : View.GONE);
                }
                if (ivSearchContact != null) {
                    ivSearchContact.setVisibility(event.isShow && viewNotSynced.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void onContactImported() {
        if (getActivity() == null) {
            return;
        }
        // Posted to the UI thread because callers may be on another thread; it is ignored when
        // detached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNotSyncedVisibility(false);
                if (mPhonebookFragment != null) {
                    mPhonebookFragment.onContactImported();
                }
            }
        });
    }

    public void onContactSynced() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike onContactImported, which notifies only the phonebook page, a sync
                // notifies both child pages.
                setNotSyncedVisibility(false);
                if (mPhonebookFragment != null) {
                    mPhonebookFragment.onContactSynced();
                }
                if (mGGFoneContactFragment != null) {
                    mGGFoneContactFragment.onContactSynced();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // On page 0 the filter menu is forced off only while the panel is visible, and is
        // otherwise left unchanged; page 1 always turns it off. Every page asks for the search
        // icon, which showOrHideFabSearchContact may still refuse.
        switch (position) {
            case 0:
                if (viewNotSynced != null && viewNotSynced.getVisibility() == View.VISIBLE) {
                    setFilterMenuVisibility(false);
                }
                showOrHideFabSearchContact(true);
                break;
            case 1:
                setFilterMenuVisibility(false);
                showOrHideFabSearchContact(true);
                break;
            case 2:
                setFilterMenuVisibility(false);
                showOrHideFabSearchContact(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_contact:
                Intent searchIntent = new Intent(getActivity(), DirectorySearchActivity.class);
                startActivity(searchIntent);
                break;

            case R.id.btn_settings:
                // Only LandingActivity can open the permission settings; in any other host the tap
                // is ignored.
                if (getActivity() == null || !(getActivity() instanceof LandingActivity)) {
                    return;
                }
                ((LandingActivity) getActivity()).openContactPermissionSettingsForResult();
                break;
        }
    }
}
