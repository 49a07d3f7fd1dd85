/*
 * Base search-and-pick screen for contacts. onCreate sets the layout, binds views, lets the
 * subclass fill the empty-state text, builds the adapter and asks the subclass to load data.
 * Results arrive in onSetAdapterData, which reorders them, hands them to the adapter, reports
 * whether the list is empty and reapplies the current query. The search view starts expanded and
 * drives filtering on every keystroke, and a ContactSyncBus event triggers a reload.
 */
package com.norrador.ggtalk.contact.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.contact.busmodel.ContactSyncBus;
import com.norrador.ggtalk.contact.callback.ContactSelectionPresenterListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.presenter.ContactSelectionPresenter;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.adapter.ContactSelectionRecyclerAdapter;
import com.norrador.ggtalk.utility.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseContactSelectionActivity extends BaseActivity implements ContactSelectionPresenterListener,
        SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    /**
     * Left null here; subclasses create it on their first loadContactData call and reuse it for
     * later reloads.
     */
    protected ContactSelectionPresenter contactSelectionPresenter;
    public ContactSelectionRecyclerAdapter adapter;
    /**
     * Read by initializeAdapter inside onCreate, so a subclass must assign this and
     * isPhonebookContact before calling super.onCreate.
     */
    protected int contactLabelId;
    protected boolean isPhonebookContact;
    protected boolean isIntFilterActive;
    protected TextView tvNoItemTitle;
    protected TextView tvNoItemBody;
    private View noItemView;
    private RecyclerView rvContact;
    /**
     * Null until onCreateOptionsMenu runs, so subclasses check it before touching it.
     */
    public MenuItem mInternationalSearchMenuItem;

    private SearchView mSearchView;
    /**
     * Kept so data that arrives later can be filtered again with the same text.
     */
    private String searchQuery = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_selection);
        // Must run before bindNoItemViewData, which writes to the empty-state text views found
        // here.
        initializeView();
        bindNoItemViewData();
        // Created before loading because loaded results are pushed straight into the adapter.
        initializeAdapter();
        loadContactData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        mInternationalSearchMenuItem = menu.findItem(R.id.action_int_filter);
        mInternationalSearchMenuItem.setVisible(showInternationalFilter());
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setOnActionExpandListener(this);
        mSearchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        mSearchView.setOnQueryTextListener(this);
        final AutoCompleteTextView searchText = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
        try {
            // Sets TextView's private cursor-drawable field through reflection; if that fails, the
            // error is printed and the default cursor remains.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText, R.drawable.cursor); // Use the custom cursor drawable for the search field
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchText.setHint(getSearchContactHint());
        searchText.setHintTextColor(ContextCompat.getColor(this, R.color.white_54_opacity));
        searchText.setBackgroundColor(Color.TRANSPARENT);
        ImageView searchClose = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        searchClose.setColorFilter(ContextCompat.getColor(this, R.color.white));
        // Expands the search view at once so the screen opens ready for typing.
        searchItem.expandActionView();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // The first collapse only hides the keyboard and clears focus; returning false keeps the
        // view expanded. If the keyboard was not showing, the screen closes.
        if (Utils.hideKeyboard(mSearchView)) {
            mSearchView.clearFocus();
            return false;
        }
        //Now keyboard is not visible
        finish();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each text change, so submit needs no handling of its own.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        searchList();
        return true;
    }

    private void initializeView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        noItemView = findViewById(R.id.layout_no_item);

        tvNoItemTitle = (TextView) findViewById(R.id.tvTitle);
        tvNoItemBody = (TextView) findViewById(R.id.tvBody);
        ImageView image = (ImageView) findViewById(R.id.image);
        rvContact = (RecyclerView) findViewById(R.id.rv_contact);
        rvContact.setLayoutManager(new LinearLayoutManager(this));
        image.setImageResource(R.drawable.no_contact);
    }

    public void searchList() {
        adapter.filterList(searchQuery);
    }

    private void initializeAdapter() {
        adapter = new ContactSelectionRecyclerAdapter(noItemView, contactLabelId, isPhonebookContact);
        rvContact.setAdapter(adapter);
    }

    @Override
    public void onSetAdapterData(ArrayList<Contact> contactList) {
        ContactUtils contactUtils = new ContactUtils();
        // After reorganising, contacts with neither name nor number are gone, so the size check
        // counts only the kept entries.
        contactList = contactUtils.reOrganizeContacts(contactList);
        adapter.setContactData(contactList);
        handleEmptyContactListState(contactList.size() == 0);
        // Reapplies any active query so new data does not show unfiltered while the search box
        // still holds text.
        if(!TextUtils.isEmpty(searchQuery)){
            searchList();
        }
    }

    @Subscribe
    public void contactSyncEventBus(ContactSyncBus contactSyncBus){
        // With EventBus's default delivery this runs on the posting thread, so the reload is moved
        // to the UI thread.
        runOnUiThread(this::loadContactData);
    }

    public abstract void loadContactData();

    public abstract void handleEmptyContactListState(boolean isEmpty);

    public abstract void bindNoItemViewData();

    public abstract String getSearchContactHint();

    public abstract boolean showInternationalFilter();
}
