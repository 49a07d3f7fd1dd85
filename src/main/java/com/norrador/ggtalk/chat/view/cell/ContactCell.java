/*
 * Shows a shared contact as a chat cell with a name, an avatar and an add/added label. Each bind
 * looks up the contact's phone in the local contacts table on an io thread and delivers the result
 * on the main thread. That result sets the label text and the avatar, and decides what a tap on
 * the label does. A tap on the label opens the system insert-contact screen with the message's
 * name and phone only when the lookup found a contact without a phone to call. Otherwise the label
 * tap selects the cell, just like a tap on the body.
 */
package com.norrador.ggtalk.chat.view.cell;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.utility.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ContactCell extends Cell {

    private static final String TAG = "ContactCell";
    private CircleImageView ivContactImage;
    private TextView tvContactTitle;
    private TextView tvAddOrAddedToContact;
    private View cellView;
    /**
     * Result of the last lookup. It stays null until a lookup delivers, and updateContactView and
     * onClick treat null as unknown.
     */
    private Contact queriedContact = null;
    /**
     * Copied from the message on each bind and read later by the background callable.
     */
    private String phone;

    public ContactCell(Message messagePart) {
        super(messagePart);
    }

    @Override
    public void initializeViews(View cellView) {
        this.cellView = cellView;
        ivContactImage = cellView.findViewById(messagePart.isMine() ? R.id.ivContactImageOwn : R.id.ivContactImageOther);
        tvContactTitle = cellView.findViewById(messagePart.isMine() ? R.id.tvContactTitleOwn : R.id.tvContactTitleOther);
        tvAddOrAddedToContact = cellView.findViewById(messagePart.isMine() ? R.id.tvAddOrAddedContactOwn : R.id.tvAddOrAddedContactOther);
        // The label, the body and long clicks all route to this cell, which tells them apart by
        // view id.
        tvAddOrAddedToContact.setOnClickListener(this);
        cellView.setOnClickListener(this);
        cellView.setOnLongClickListener(this);
    }

    @Override
    public void bindCellDataToView() {
        // The lookup starts on every bind and its result arrives later, so the label and avatar
        // keep their previous values until then.
        phone = messagePart.getContact().getPhone();
        observePhoneContact();

        // Falls back to the phone when the name is empty or null.
        tvContactTitle.setText(TextUtils.isEmpty(messagePart.getContact().getName()) ?
                messagePart.getContact().getPhone() : messagePart.getContact().getName());

        if (messagePart.isMine()) setOwnCellData();
    }

    private void observePhoneContact() {
        // The query runs on the io scheduler and onNext runs on the main thread, where view
        // updates are allowed.
        getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    private Observable<Contact> getObservable() {
        return Observable.fromCallable(() -> {
            // A lookup that throws yields an empty Contact instead of an error. If the handler
            // returned null, RxJava 2 would route a NullPointerException to onError, leaving
            // queriedContact unchanged.
            try {
                return ContactsTableHandler.getInstance().getContactByFullPhone(phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Contact();
        });
    }


    private Observer<Contact> getObserver() {
        return new Observer<Contact>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Contact contact) {
                queriedContact = contact;
                updateContactView();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        };
    }

    @SuppressLint("SwitchIntDef")
    private void setOwnCellData() {
        // FAILED and PENDING disable the cell and the add label and dim the cell to 54% alpha. Any
        // other state restores both.
        switch (messagePart.getState()) {
            case Message.State.FAILED:
                cellView.setEnabled(false);
                tvAddOrAddedToContact.setEnabled(false);
                cellView.setAlpha(0.54f);
                break;
            case Message.State.PENDING:
                cellView.setEnabled(false);
                tvAddOrAddedToContact.setEnabled(false);
                cellView.setAlpha(0.54f);
                break;
            default:
                cellView.setEnabled(true);
                tvAddOrAddedToContact.setEnabled(true);
                cellView.setAlpha(1.0f);
                break;
        }
    }

    private void updateContactView() {
        Log.w(TAG, "updateContactView: " + queriedContact);
        boolean needToSetImage = false;
        // Three outcomes: an unknown contact shows an empty label, a contact with a phone to call
        // shows "added" and its own image, and any other shows "add" with the placeholder.
        if (queriedContact == null) {
            tvAddOrAddedToContact.setText("");
        } else if (!TextUtils.isEmpty(queriedContact.getPhoneToCall())) {
            needToSetImage = true;
            tvAddOrAddedToContact.setText(R.string.text_added_to_contact);
        } else {
            tvAddOrAddedToContact.setText(R.string.text_add_to_contact);
        }
        if (needToSetImage) {
            Utils.setContactImage(ivContactImage, queriedContact);
        } else {
            ivContactImage.setImageResource(R.drawable.ic_avatar_placeholder_icon);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inflatedIdCellContactLayoutOwn:
            case R.id.inflatedIdCellContactLayoutOther:
                onCellSelected();
                break;
            case R.id.tvAddOrAddedContactOwn:
            case R.id.tvAddOrAddedContactOther:
                // The label acts as "add" only when the lookup found a contact without a phone to
                // call. An unknown or already-added contact makes the tap select the cell instead.
                if (queriedContact == null || !TextUtils.isEmpty(queriedContact.getPhoneToCall())) {
                    onCellSelected();
                    break;
                }
                // Opens the system insert-contact screen prefilled with the name and phone carried
                // by the message.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, messagePart.getContact().getName());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, messagePart.getContact().getPhone());

                v.getContext().startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only a long click on the body is consumed; other views return false, so default handling
        // continues.
        switch (v.getId()) {
            case R.id.inflatedIdCellContactLayoutOwn:
            case R.id.inflatedIdCellContactLayoutOther:
                showActionPopupWindow();
                return true;
        }
        return false;
    }

    @Override
    public int getCellId() {
        return R.id.cell_contact;
    }

    @Override
    public int getCellLayout() {
        return R.layout.cell_contact;
    }

    @Override
    public int getOwnStubId() {
        return R.id.cellContactLayoutOwn;
    }

    @Override
    public int getOtherStubId() {
        return R.id.cellContactLayoutOther;
    }

    @Override
    public int getOwnStubIdInflated() {
        return R.id.inflatedIdCellContactLayoutOwn;
    }

    @Override
    public int getOtherStubIdInflated() {
        return R.id.inflatedIdCellContactLayoutOther;
    }
}
