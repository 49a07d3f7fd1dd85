/*
 * Shows one contact-list tab inside a parent ContactFragment. A presenter loads contacts, and
 * onSetAdapterData reorders them with ContactUtils and hands them to a ContactListAdapter bound to
 * a RecyclerView. onViewCreated builds the views; onActivityCreated then registers on the default
 * EventBus, creates the presenter and adapter, and calls updateUI, which reloads only when
 * ContactsTableHandler's update number differs from the last one seen. Search-expand and
 * search-text events switch between the list and an initial view and refilter the adapter. The
 * host LandingActivity's search menu follows whether the adapter has items, and callbacks post
 * their work with runOnUiThread and do nothing once no activity is attached.
 */
package com.norrador.ggtalk.contact.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.busmodel.SearchExpandBus;
import com.norrador.ggtalk.contact.busmodel.SearchFilterChangeBus;
import com.norrador.ggtalk.contact.callback.GGFoneContactPresenterListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.presenter.GGFoneContactPresenter;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.adapter.ContactListAdapter;
import com.norrador.ggtalk.credit.activity.InviteFriendsActivity;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.store.PrefManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GGFoneContactFragment extends Fragment implements GGFoneContactPresenterListener, View.OnClickListener {

    /**
     * Takes this fragment as its listener in initPresenter; onDetach sets that listener back to
     * null.
     */
    private GGFoneContactPresenter ggTalkPresenter;
    private ContactListAdapter contactListAdapter;
    /**
     * Last ContactsTableHandler update number that triggered a reload. Starting at -1 makes the
     * first updateUI reload unless the handler also reports -1. For example, if the handler
     * reports 3 and this holds -1, updateUI stores 3 and asks the presenter to reload; a second
     * call while the handler still reports 3 skips the reload.
     */
    private int contactUpdateNo = -1;
    /**
     * Set in onPause, so the next onResume runs updateUI once and clears it again.
     */
    private boolean updateOnResume;
    private View viewInitial;
    private View viewNoItem;
    private TextView tvNoItemTitle;
    private TextView tvNoItemBody;
    private Button btnInviteGGFone;
    /**
     * Copied from the last SearchExpandBus event. It decides whether blank search text shows the
     * initial view or the list, whether the invite button is visible, and which empty-state body
     * text bindData uses.
     */
    private boolean mIsSearchExpanded;
    /**
     * Last search text applied to the adapter; onResume and onSetAdapterData reapply it so the
     * filter holds after a resume or new data.
     */
    private String mSearchedText;
    private ProgressBar progressBar;
    private TextView tvSearchResults;
    private RecyclerView rvGGTalk;
    /**
     * Stays null when the parent is not a ContactFragment; scrolling then has no effect on the
     * search FAB.
     */
    private ContactFragment parentFragment;

    public GGFoneContactFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_tab_ggfone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up first, because setUiClickListener uses btnInviteGGFone and
        // rvGGTalk.
        initView(view);
        initParentFragment();
        setUiClickListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: bindData needs the text views from initView, and updateUI dereferences
        // both the presenter and the adapter created just before it.
        registerEventBus();
        bindData();
        initPresenter();
        initAdapter();
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter check covers a resume before onActivityCreated has created the adapter.
        if (!TextUtils.isEmpty(mSearchedText) && contactListAdapter != null) {
            onSearchFilterTextChanged(mSearchedText);
        }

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
        if (ggTalkPresenter != null) {
            ggTalkPresenter.setGgTalkPresenterListener(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run on tab switches before or after the view exists; updateUI returns early
        // unless the fragment is added and visible.
        updateUI();
    }

    private void setContactSearchMenuVisibility(boolean isVisible) {
        // Only LandingActivity has this menu; under any other host this does nothing.
        if (getActivity() instanceof LandingActivity) {
            ((LandingActivity) getActivity()).setContactSearchMenuVisibility(isVisible);
        }
    }

    private void registerEventBus() {
        // The isRegistered check avoids a second register call for the same subscriber, which
        // EventBus rejects with an exception.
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
        rvGGTalk = view.findViewById(R.id.rv_contact);

        viewInitial = view.findViewById(R.id.initial_view);
        viewNoItem = view.findViewById(R.id.layout_no_item);
        tvNoItemTitle = view.findViewById(R.id.tvTitle);
        tvNoItemBody = view.findViewById(R.id.tvBody);
        ImageView image = view.findViewById(R.id.image);
        btnInviteGGFone = view.findViewById(R.id.btn_invite_ggtalk);

        rvGGTalk.setLayoutManager(new LinearLayoutManager(getActivity()));
        image.setImageResource(R.drawable.no_contact);
    }

    private void initParentFragment() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof ContactFragment)
            this.parentFragment = (ContactFragment) parentFragment;
    }

    private void setUiClickListener() {
        btnInviteGGFone.setOnClickListener(this);

        rvGGTalk.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (parentFragment != null) {
                    // The search FAB shows only while the list is at rest and hides while it is
                    // dragged or settling.
                    parentFragment.showOrHideFabSearchContact(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        });
    }

    private void initPresenter() {
        ggTalkPresenter = new GGFoneContactPresenter();
        ggTalkPresenter.setGgTalkPresenterListener(this);
    }

    private void initAdapter() {
        // The adapter receives the search-results label and the no-item view to manage. The third
        // argument is false here, while PhonebookFragment passes true.
        contactListAdapter = new ContactListAdapter(getActivity(), new ArrayList<Contact>(), false, tvSearchResults, viewNoItem);
        // Resetting the number makes the next updateUI fill this new, empty adapter.
        contactUpdateNo = -1;
        rvGGTalk.setAdapter(contactListAdapter);
    }

    public void updateUI() {

        // Skips all work while not attached or not the visible tab. The updateOnResume flag and
        // setUserVisibleHint call this again later.
        if (!isAdded() || !getUserVisibleHint()) {
            return;
        }

        /*Update ggTalk Adapter*/
        if (contactUpdateNo != ContactsTableHandler.getInstance().getContactUpdateNo()) {
            contactUpdateNo = ContactsTableHandler.getInstance().getContactUpdateNo();
            ggTalkPresenter.updateAdapterWithGGTalkContacts();
        }

        // Uses the adapter's current row count. onSetAdapterData sets the menu again, if the tab
        // is visible, when new data arrives.
        setContactSearchMenuVisibility(contactListAdapter.getItemCount() > 0);
    }

    private void bindData() {
        tvNoItemTitle.setText(getString(R.string.text_no_contact_found));
        // The body text depends on search mode, so onSearchExpanded calls this after each change.
        if (mIsSearchExpanded) {
            tvNoItemBody.setText(getString(R.string.subtitle_no_searched_contact));
        } else {
            tvNoItemBody.setText(getString(R.string.subtitle_no_ggfone_contact));
        }
    }

    public void onSearchFilterTextChanged(final String searchedText) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchedText = searchedText;
                contactListAdapter.setSearchFilter(searchedText);
                // Blank or whitespace-only text while search is expanded shows the initial view
                // instead of the list. For example, "  " trims to empty and hides rvGGTalk, while
                // "a" shows it. With search collapsed, the list is always shown.
                if ((TextUtils.isEmpty(searchedText) || TextUtils.isEmpty(searchedText.trim())) && mIsSearchExpanded) {
                    rvGGTalk.setVisibility(View.GONE);
                    viewInitial.setVisibility(View.VISIBLE);
                } else {
                    viewInitial.setVisibility(View.GONE);
                    rvGGTalk.setVisibility(View.VISIBLE);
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

    @Subscribe
    public void onSearchExpanded(final SearchExpandBus searchExpandBus) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsSearchExpanded = searchExpandBus.isSearchExpanded;
                // notifyDataSetChanged rebinds every row so the adapter's new search mode takes
                // effect on rows already on screen.
                contactListAdapter.setSearchExpanded(searchExpandBus.isSearchExpanded);
                contactListAdapter.notifyDataSetChanged();
                if (mIsSearchExpanded) {
                    // While searching, the invite button is hidden along with the list until text
                    // is typed.
                    btnInviteGGFone.setVisibility(View.GONE);
                    rvGGTalk.setVisibility(View.GONE);
                    viewInitial.setVisibility(View.VISIBLE);
                } else {
                    btnInviteGGFone.setVisibility(View.VISIBLE);
                    viewInitial.setVisibility(View.GONE);
                    rvGGTalk.setVisibility(View.VISIBLE);
                }
                bindData();
            }
        });
    }

    @Subscribe
    public void searchFilterTextChangedEventBus(final SearchFilterChangeBus event) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onSearchFilterTextChanged posts once more to the UI thread, so the state change
                // happens in that second post.
                onSearchFilterTextChanged(event.searchedText);
            }
        });
    }

    @Override
    public void onSetAdapterData(final ArrayList<Contact> contactList) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter gets the reorganized list, not the presenter's list as delivered.
                ArrayList<Contact> contacts = new ContactUtils().reOrganizeContacts(contactList);
                contactListAdapter.setData(contacts);

                // Only the visible tab updates the host's search menu.
                if (getUserVisibleHint()) {
                    setContactSearchMenuVisibility(contactList.size() > 0);
                }
                // The progress bar hides once there are contacts or the stored boolean preference
                // is true; it is false when unset. Otherwise the bar stays visible over an empty
                // list.
                boolean isContactsImportedOnce = PrefManager.getSharePref().getABoolean("pk10", false);
                if (contacts.size() > 0 || isContactsImportedOnce) {
                    progressBar.setVisibility(View.GONE);
                }

                // New data replaces the adapter contents, so the current search text is applied
                // again to it.
                if (!TextUtils.isEmpty(mSearchedText)) {
                    onSearchFilterTextChanged(mSearchedText);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The invite button is the only view registered with this listener.
        if (view.getId() == R.id.btn_invite_ggtalk) {
            startActivity(new Intent(getActivity(), InviteFriendsActivity.class));
        }
    }
}
