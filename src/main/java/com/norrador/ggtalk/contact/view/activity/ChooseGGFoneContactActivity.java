/*
 * Contact picker for GGFone contacts. It supplies its label and flags before the base onCreate,
 * and loads data through the presenter's GGFone query. It has no international filter and does
 * nothing on its own when the list is empty.
 */
package com.norrador.ggtalk.contact.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.presenter.ContactSelectionPresenter;

public class ChooseGGFoneContactActivity extends BaseContactSelectionActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setParentActivityData();
        super.onCreate(savedInstanceState); // This should be called here, because in this super class we referenced the previous global variables
    }

    @Override
    public void handleEmptyContactListState(boolean isEmpty) {
    }

    @Override
    public String getSearchContactHint() {
        return getString(R.string.hint_search_contact);
    }

    @Override
    public void bindNoItemViewData() {
            tvNoItemTitle.setText(getString(R.string.text_no_contact_found));
            tvNoItemBody.setText(getString(R.string.text_no_contact_found_subtitle));
    }

    @Override
    public boolean showInternationalFilter() {
        return false;
    }

    @Override
    public void loadContactData() {
        // The presenter is created once and reused by later reloads, such as those triggered by
        // sync events.
        if (contactSelectionPresenter == null) {
            contactSelectionPresenter = new ContactSelectionPresenter();
            contactSelectionPresenter.setContactSelectionPresenterListener(this);
        }
        contactSelectionPresenter.updateAdapterWithGGFoneContacts();
    }

    private void setParentActivityData() {
        // Read by the base class's adapter setup, so it has to be set before super.onCreate.
        contactLabelId = R.string.text_ggfone_contacts;
        isPhonebookContact = false;
        isIntFilterActive = false;
    }
}
