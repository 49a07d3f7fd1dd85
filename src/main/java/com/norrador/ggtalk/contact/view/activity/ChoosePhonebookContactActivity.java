/*
 * Phonebook contact picker with an international-only filter toggled from the menu. Toggling flips
 * isIntFilterActive, swaps the icon, updates the empty-state text and reloads through the
 * presenter with the new flag. The filter item's visibility is stored in a field so it survives
 * menu re-preparation.
 */
package com.norrador.ggtalk.contact.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.presenter.ContactSelectionPresenter;

public class ChoosePhonebookContactActivity extends BaseContactSelectionActivity {

    /**
     * Remembers the wanted visibility so onPrepareOptionsMenu can reapply it, including when it
     * was decided before the menu item existed.
     */
    private boolean shouldFilterMenuVisible;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setParentActivityData();
        super.onCreate(savedInstanceState); // This should be called here, because in this super class we referenced the previous global variables
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_int_filter:
                setIntFilterMenuState();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setIntlFilterMenuVisibility(shouldFilterMenuVisible);
        return true;
    }

    @Override
    public void handleEmptyContactListState(boolean isEmpty) {
        // The filter stays visible while active, even with no results, so it can be switched off.
        // With the filter off and an empty list it is hidden, since there is nothing to filter.
        setIntlFilterMenuVisibility(isIntFilterActive || !isEmpty);
    }

    @Override
    public String getSearchContactHint() {
        return getString(R.string.hint_search_contact);
    }

    @Override
    public void bindNoItemViewData() {
        // Chooses between the plain and the international empty-state wording to match the current
        // filter.
        if (!isIntFilterActive) {
            tvNoItemTitle.setText(getString(R.string.text_no_contact_found));
            tvNoItemBody.setText(getString(R.string.text_no_contact_found_subtitle));
        } else {
            tvNoItemTitle.setText(getString(R.string.text_no_intn_contact_found));
            tvNoItemBody.setText(getString(R.string.text_no_intn_contact_found_subtitle));
        }
    }

    @Override
    public boolean showInternationalFilter() {
        return true;
    }

    @Override
    public void loadContactData() {
        if (contactSelectionPresenter == null) {
            contactSelectionPresenter = new ContactSelectionPresenter();
            contactSelectionPresenter.setContactSelectionPresenterListener(this);
        }
        // Passes the current filter flag, so each toggle reloads the list with the matching
        // contacts.
        contactSelectionPresenter.updateAdapterWithPhonebookContacts(isIntFilterActive);
    }

    private void setParentActivityData() {
        contactLabelId = R.string.text_phonebook_contacts;
        isPhonebookContact = true;
        isIntFilterActive = false;
        shouldFilterMenuVisible = true;
    }

    private void setIntlFilterMenuVisibility(boolean visible) {
        if (mInternationalSearchMenuItem != null) {
            mInternationalSearchMenuItem.setVisible(visible);
        }
        shouldFilterMenuVisible = visible;
    }

    private void setIntFilterMenuState() {
        if (mInternationalSearchMenuItem != null) {
            // The filter can only toggle once the menu item exists, so the flag and the icon never
            // disagree.
            isIntFilterActive = !isIntFilterActive;
            final int icon = isIntFilterActive ? R.drawable.ic_filter_fill_icon : R.drawable.ic_filter_icon;
            mInternationalSearchMenuItem.setIcon(icon);
            handleIntFilterStateChange();
        }
    }

    private void handleIntFilterStateChange(){
        // Rebinds the empty-state text before reloading so an empty result shows wording for the
        // new filter state.
        bindNoItemViewData();
        loadContactData();
    }
}
