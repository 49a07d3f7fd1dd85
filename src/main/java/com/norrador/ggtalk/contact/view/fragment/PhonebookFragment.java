/*
 * Shows the phonebook tab of a contact list inside a parent ContactFragment, with an extra filter
 * flag. A PhonebookPresenter loads database contacts for the current flag, and onSetAdapterData
 * reorders them with ContactUtils into a ContactListAdapter. updateUI reloads only when
 * ContactsTableHandler's update number has changed. Default-EventBus events set three pieces of
 * state (search expanded, search text and the filter flag), which choose the visible view, the
 * adapter filter and the empty-state texts. While search is collapsed, the host LandingActivity's
 * search and filter menus are recomputed from the adapter's item count and a stored preference;
 * callbacks post work with runOnUiThread and stop when no activity is attached.
 */
package com.norrador.ggtalk.contact.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.busmodel.IntFilterStateChangeBus;
import com.norrador.ggtalk.contact.busmodel.SearchExpandBus;
import com.norrador.ggtalk.contact.busmodel.SearchFilterChangeBus;
import com.norrador.ggtalk.contact.callback.PhonebookPresenterListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.presenter.PhonebookPresenter;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.adapter.ContactListAdapter;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.store.PrefManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhonebookFragment extends Fragment implements PhonebookPresenterListener {

    /**
     * Log tag used by onSetAdapterData.
     */
    private static final String TAG = "PhonebookFragment";
    private PhonebookPresenter phonebookPresenter;
    private ContactListAdapter contactListAdapter;
    /**
     * Last ContactsTableHandler update number that triggered a reload; -1 makes the first updateUI
     * reload unless the handler also reports -1. For example, with the handler at 7, updateUI
     * stores 7 and reloads, and later calls skip the reload until the handler moves past 7.
     */
    private int contactUpdateNo = -1;
    /**
     * Set in onPause, so the next onResume runs updateUI once and clears it.
     */
    private boolean updateOnResume;
    private View viewInitial;
    private View viewNoItem;
    private TextView tvNoItemTitle;
    private TextView tvNoItemBody;
    /**
     * While true, updateUI and onSetAdapterData leave both menus alone; expansion hides the filter
     * menu, and collapsing recomputes both menus.
     */
    private boolean mIsSearchExpanded;
    /**
     * Last applied search text, reapplied by onResume and onSetAdapterData.
     */
    private String mSearchedText;
    private ProgressBar progressBar;
    private TextView tvSearchResults;
    private RecyclerView rvPhonebook;
    /**
     * Null when the parent is not a ContactFragment; scrolling then leaves the search FAB alone.
     */
    private ContactFragment parentFragment;
    /**
     * Set only by IntFilterStateChangeBus events. It is passed to the presenter on every reload
     * and selects the empty-state texts and filter-menu rule.
     */
    private boolean mIsIntFilterActive;

    public PhonebookFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_tab_phonebook, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initListeners attaches to rvPhonebook, so the views must be looked up first.
        initView(view);
        initParentFragment();
        initListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindData needs the views from initView, and updateUI needs the presenter and adapter
        // created here.
        registerEventBus();
        bindData();
        initPresenter();
        initAdapter();
        // Resetting right after creating the adapter makes the following updateUI reload into it,
        // whatever number an earlier call stored.
        contactUpdateNo = -1;
        updateUI();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The adapter check covers a resume before onActivityCreated has created the adapter.
        if (!TextUtils.isEmpty(mSearchedText) && contactListAdapter != null)
            onSearchFilterTextChanged(mSearchedText);

        if (updateOnResume) {
            updateOnResume = false;
            updateUI();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateOnResume = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterEventBus();
        // Clears the presenter's reference to this fragment once it is detached.
        if (phonebookPresenter != null) {
            phonebookPresenter.setPhonebookPresenterListener(null);
        }
    }

    private void registerEventBus() {
        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        tvSearchResults = view.findViewById(R.id.tv_search_results);
        rvPhonebook = view.findViewById(R.id.rv_contact);

        viewInitial = view.findViewById(R.id.initial_view);
        viewNoItem = view.findViewById(R.id.layout_no_item);
        tvNoItemTitle = view.findViewById(R.id.tvTitle);
        tvNoItemBody = view.findViewById(R.id.tvBody);
        ImageView image = view.findViewById(R.id.image);

        rvPhonebook.setLayoutManager(new LinearLayoutManager(getActivity()));
        image.setImageResource(R.drawable.no_contact);
    }

    private void initParentFragment() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof ContactFragment)
            this.parentFragment = (ContactFragment) parentFragment;
    }


    private void initListeners() {
        rvPhonebook.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (parentFragment != null) {
                    // The search FAB shows only while the list is at rest.
                    parentFragment.showOrHideFabSearchContact(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        });
    }


    private void initPresenter() {
        phonebookPresenter = new PhonebookPresenter();
        phonebookPresenter.setPhonebookPresenterListener(this);
    }

    private void initAdapter() {
        // The third argument is true here, where the other contact tab passes false.
        contactListAdapter = new ContactListAdapter(getActivity(), new ArrayList<Contact>(), true, tvSearchResults, viewNoItem);
        rvPhonebook.setAdapter(contactListAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // updateUI returns early unless the fragment is added and visible, so early calls here do
        // nothing.
        updateUI();
    }

    public void updateUI() {

        // Skips work while not attached or not the visible tab; onResume and setUserVisibleHint
        // call this again later.
        if (!isAdded() || !getUserVisibleHint()) {
            return;
        }

        /*Update phonebook Adapter*/
        if (contactUpdateNo != ContactsTableHandler.getInstance().getContactUpdateNo()) {
            contactUpdateNo = ContactsTableHandler.getInstance().getContactUpdateNo();
            phonebookPresenter.updateAdapterWithDbContacts(mIsIntFilterActive);
        }

        // Menus stay as they are while search is expanded; onSearchExpanded restores them on
        // collapse.
        if (!mIsSearchExpanded) {
            updateSearchMenuState();
        }
    }

    private void updateSearchMenuState() {
        boolean isContactsImportedOnce = PrefManager.getSharePref().getABoolean("pk10", false);
        // Both menus need the stored preference to be true; it is false when unset. For example,
        // with 5 rows both menus show. With 0 rows and the filter active, only the filter menu
        // shows. With the preference false, neither shows whatever the count.
        setContactSearchMenuVisibility(contactListAdapter.getItemCount() > 0 && isContactsImportedOnce);
        setFilterMenuVisibility(isContactsImportedOnce && (mIsIntFilterActive || contactListAdapter.getItemCount() > 0));
    }

    private void bindData() {

        // Search mode takes precedence: the filter flag only picks the texts when search is
        // collapsed.
        if (mIsSearchExpanded) {
            tvNoItemTitle.setText(getString(R.string.text_no_contact_found));
            tvNoItemBody.setText(getString(R.string.subtitle_no_searched_contact));
            return;
        }

        if (!mIsIntFilterActive) {
            tvNoItemTitle.setText(getString(R.string.text_no_contact_found));
            tvNoItemBody.setText(getString(R.string.text_no_contact_found_subtitle));
        } else {
            tvNoItemTitle.setText(getString(R.string.text_no_intn_contact_found));
            tvNoItemBody.setText(getString(R.string.text_no_intn_contact_found_subtitle));
        }
    }

    private void setContactSearchMenuVisibility(boolean isVisible) {
        // Only LandingActivity has these menus; under any other host both setters do nothing.
        if (getActivity() instanceof LandingActivity) {
            ((LandingActivity) getActivity()).setContactSearchMenuVisibility(isVisible);
        }
    }

    private void setFilterMenuVisibility(boolean isVisible) {
        if (getActivity() instanceof LandingActivity) {
            ((LandingActivity) getActivity()).setIntFilterMenuVisibility(isVisible);
        }
    }

    private void onSearchFilterTextChanged(final String searchedText) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchedText = searchedText;
                contactListAdapter.setSearchFilter(searchedText);
                // Blank or whitespace-only text while searching shows the initial view. For
                // example, " " hides rvPhonebook and "b" shows it; with search collapsed the list
                // always shows.
                if ((TextUtils.isEmpty(searchedText) || TextUtils.isEmpty(searchedText.trim())) && mIsSearchExpanded) {
                    rvPhonebook.setVisibility(View.GONE);
                    viewInitial.setVisibility(View.VISIBLE);
                } else {
                    viewInitial.setVisibility(View.GONE);
                    rvPhonebook.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void onContactSynced() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /**
     * Refreshes the same way as onContactSynced. A reload still needs a changed update number, but
     * the menu state is recomputed from the current preference either way.
     */
    public void onContactImported() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    @Subscribe
    public void onSearchExpanded(final SearchExpandBus searchExpandBus) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsSearchExpanded = searchExpandBus.isSearchExpanded;
                contactListAdapter.setSearchExpanded(searchExpandBus.isSearchExpanded);
                // Rebinds every row so the adapter's new search mode applies to rows already
                // shown.
                contactListAdapter.notifyDataSetChanged();
                if (mIsSearchExpanded) {
                    rvPhonebook.setVisibility(View.GONE);
                    viewInitial.setVisibility(View.VISIBLE);
                    // Menu changes are made only by the visible tab, so a hidden tab does not
                    // overwrite the host menus.
                    if (getUserVisibleHint()) {
                        setFilterMenuVisibility(false);
                    }
                } else {
                    viewInitial.setVisibility(View.GONE);
                    rvPhonebook.setVisibility(View.VISIBLE);
                    if (getUserVisibleHint()) {
                        updateSearchMenuState();
                    }
                }
                // Runs after mIsSearchExpanded changes, because the empty-state texts depend on
                // it.
                bindData();
            }
        });
    }

    @Subscribe
    public void searchFilterTextChanged(final SearchFilterChangeBus event) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onSearchFilterTextChanged posts once more to the UI thread before changing
                // state.
                onSearchFilterTextChanged(event.searchedText);
            }
        });
    }

    @Subscribe
    public void intFilterStateChanged(final IntFilterStateChangeBus event) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The texts are rebound, then the list reloads without the update-number check,
                // because the presenter's result depends on the flag as well as the table.
                mIsIntFilterActive = event.isIntFilterActive;
                bindData();
                phonebookPresenter.updateAdapterWithDbContacts(mIsIntFilterActive);
            }
        });
    }

    @Override
    public void onSetAdapterData(final ArrayList<Contact> contactList) {
        // Logs before the activity check, so the size is logged even when the result is then
        // dropped.
        Log.i(TAG, "onSetAdapterData: " + contactList.size());
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter gets the reorganized list, not the list as delivered.
                ArrayList<Contact> contacts = new ContactUtils().reOrganizeContacts(contactList);
                contactListAdapter.setData(contacts);

                if (!mIsSearchExpanded) {
                    updateSearchMenuState();
                }
                // The progress bar hides once there are contacts or the stored preference is true;
                // otherwise it stays over an empty list.
                boolean isContactsImportedOnce = PrefManager.getSharePref().getABoolean("pk10", false);
                if (contacts.size() > 0 || isContactsImportedOnce) {
                    progressBar.setVisibility(View.GONE);
                }

                // New data replaces the adapter contents, so the current search text is applied
                // again.
                if (!TextUtils.isEmpty(mSearchedText)) {
                    onSearchFilterTextChanged(mSearchedText);
                }
            }
        });
    }
}
