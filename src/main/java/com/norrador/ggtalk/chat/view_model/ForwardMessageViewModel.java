/*
 * Builds the list of people a message can be forwarded to. It lists one entry per recent chat
 * thread first, then the remaining app contacts. The first call to getContactModelMutableLiveData
 * creates the LiveData and starts the load. The list is built on an io thread and posted once
 * through the observer. Every entry starts unselected, and recent-chat entries are flagged as
 * such.
 */
package com.norrador.ggtalk.chat.view_model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.norrador.ggtalk.chat.model.ForwardMessageContactModel;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Message;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ForwardMessageViewModel extends ViewModel {

    /**
     * Null until the getter's first call, which also starts the one load.
     */
    private MutableLiveData<ArrayList<ForwardMessageContactModel>> contactModelMutableLiveData;

    private List<Message> messages;

    /**
     * Only onNext does anything, so errors and completion leave the LiveData unchanged.
     */
    private Observer<ArrayList<ForwardMessageContactModel>> contactObserver = new Observer<ArrayList<ForwardMessageContactModel>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ArrayList<ForwardMessageContactModel> forwardMessageContactModels) {
            contactModelMutableLiveData.postValue(forwardMessageContactModels);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Later calls return the same instance and do not reload.
     */
    public MutableLiveData<ArrayList<ForwardMessageContactModel>> getContactModelMutableLiveData() {

        if(contactModelMutableLiveData==null){
            contactModelMutableLiveData = new MutableLiveData<>();
            loadDistinctMessageThreads();
        }

        return contactModelMutableLiveData;
    }

    private void loadDistinctMessageThreads() {
        RealmResults<Message> result = MessageHandler.loadAllDistinctHistory();
        messages = RealmDBHandler.getCopiedCollection(result);
        loadAllForwardContacts();
    }

    private void loadAllForwardContacts() {
        getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactObserver);
    }

    /**
     * Any exception while building the list is printed, and null is returned in place of a list.
     */
    private Observable<ArrayList<ForwardMessageContactModel>> getObservable() {

        return Observable.fromCallable(() -> {

            try {

                return getAllForwardContacts();

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        });
    }

    /**
     * Each history message becomes one recent entry. When the stored contact lacks a full phone or
     * phonebook number, the thread id fills them in. Then all app contacts are reorganized, and
     * contacts already in a recent entry are removed. The rest are appended as non-recent entries.
     */
    private ArrayList<ForwardMessageContactModel> getAllForwardContacts() {

        ArrayList<ForwardMessageContactModel> contactModelArrayList = new ArrayList<>();


        Contact contact;
        for (Message message : messages) {
            contact = ContactsTableHandler.getInstance().getContactByFullPhone(message.getThreadId());

            if(TextUtils.isEmpty(contact.getProfileFullPhone())){
                contact.setProfileFullPhone(message.getThreadId());
            }

            if(TextUtils.isEmpty(contact.getOriginalPhonebookNumber())){
                contact.setOriginalPhonebookNumber(message.getThreadId());
            }

            ForwardMessageContactModel contactModel = new ForwardMessageContactModel();
            contactModel.setContact(contact);
            contactModel.setRecentChat(true);
            contactModel.setSelected(false);

            contactModelArrayList.add(contactModel);
        }

        ArrayList<Contact> array = ContactsTableHandler.getInstance().getAllGGTalkContacts();
        array = new ContactUtils().reOrganizeContacts(array);



        // drop contacts that are already listed as recent chats
        for (ForwardMessageContactModel contactModel : contactModelArrayList) {

            // For example, if a recent thread and an app contact share a full phone, the contact
            // is dropped so the person appears once.
            int indexOf = contains(array, contactModel.getContact());
            if (indexOf >= 0) {
                array.remove(indexOf);
            }
        }

        for (Contact contacts: array) {
            ForwardMessageContactModel contactModel = new ForwardMessageContactModel();
            contactModel.setContact(contacts);
            contactModel.setRecentChat(false);
            contactModel.setSelected(false);
            contactModelArrayList.add(contactModel);
        }


        return contactModelArrayList;
    }

    /**
     * Linear search by full phone. Returns the first matching index, or -1 when nothing matches.
     */
    private int contains(ArrayList<Contact> array, Contact contact) {

        for (int index = 0; index < array.size(); index++) {
            Contact contacts = array.get(index);

            if (contacts.getProfileFullPhone().equals(contact.getProfileFullPhone())) {
                return index;
            }
        }

        return -1;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

    }


}
