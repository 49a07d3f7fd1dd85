/*
 * Holds one call history record for a details screen and publishes three LiveData streams: a load
 * state, the matching contact and a call rate. loadCallHistory must run first, because loadContact
 * and loadCallRate return at once while callHistory is null. The Realm change listener rebuilds
 * sortedCallList, newest call first by call_time, before it posts LOADED or CHANGED, so observers
 * should read getSortedCallList after the state arrives. The contact lookup and the country match
 * run through Async.go. The rate request starts on the main looper and reports back through the
 * NumberWithISOWiseCallRateListener callbacks.
 */
package com.norrador.ggtalk.call.view_model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.keypad.apicall.CallRateApiNumberWithISO;
import com.norrador.ggtalk.keypad.interfaces.NumberWithISOWiseCallRateListener;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.keypad.model.NumberWithISOWiseCallRate;
import com.norrador.ggtalk.keypad.presenter.CountryCodeJsonLoader;
import com.norrador.ggtalk.utility.Async;
import com.norrador.ggtalk.utility.Utils;

import io.realm.ObjectChangeSet;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import javax.annotation.Nullable;

public class CallHistoryDetailsViewModel extends ViewModel implements NumberWithISOWiseCallRateListener {

    /**
     * Realm object loaded asynchronously; it keeps changeListener registered until onCleared
     * removes it.
     */
    private DBCallHistory callHistory;
    /**
     * Null until the first change callback; each rebuild replaces it with a fresh descending view
     * of the history's call list.
     */
    private RealmResults<DBCall> sortedCallList;

    private MutableLiveData<LoadState> loadStateMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Contact> contactMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<NumberWithISOWiseCallRate> callRateMutableLiveData = new MutableLiveData<>();

    private RealmObjectChangeListener<DBCallHistory> changeListener = new RealmObjectChangeListener<DBCallHistory>() {
        @Override
        public void onChange(@NonNull DBCallHistory history, @Nullable ObjectChangeSet changeSet) {
            // A null change set is handled as the first load of the async object: the list is
            // sorted and LOADED is posted.
            if (changeSet == null) {
                sortedCallList = callHistory.getCallList().sort("call_time", Sort.DESCENDING);
                loadStateMutableLiveData.postValue(LoadState.LOADED);
                return;
            }

            // An empty list of changed fields is also handled as a load and not as a change,
            // unless the object was deleted (a deletion also reports no changed fields).
            final String[] changedFields = changeSet.getChangedFields();
            if (changedFields.length == 0 && !changeSet.isDeleted()) {
                sortedCallList = callHistory.getCallList().sort("call_time", Sort.DESCENDING);
                loadStateMutableLiveData.postValue(LoadState.LOADED);
                return;
            }
            // DELETED is posted without rebuilding sortedCallList, so the list keeps its last
            // results.
            if (changeSet.isDeleted()) {
                loadStateMutableLiveData.postValue(LoadState.DELETED);
                return;
            }

            // Only a change to call_list re-sorts and posts CHANGED, and changes to other fields
            // post nothing. The break stops at the first match, so each callback posts CHANGED at
            // most once.
            for (String changedField : changedFields) {
                if (TextUtils.equals(changedField, "call_list")) {
                    sortedCallList = callHistory.getCallList().sort("call_time", Sort.DESCENDING);
                    loadStateMutableLiveData.postValue(LoadState.CHANGED);
                    break;
                }
            }
        }
    };

    /**
     * The result arrives later through loadStateMutableLiveData once the listener fires, not from
     * this call.
     */
    public void loadCallHistory(String callHistoryModelId) {
        callHistory = NewCallHistoryHandler.loadCallHistoryByIdAsync(callHistoryModelId);
        callHistory.addChangeListener(changeListener);
    }

    public void loadContact() {
        if (callHistory == null || TextUtils.isEmpty(callHistory.getContactFullPhone())) {
            return;
        }
        // The phone is read here, before the work is handed to Async.go, because managed Realm
        // objects can only be read on the thread that loaded them.
        String fullPhone = callHistory.getContactFullPhone();
        Async.go(new Runnable() {
            @Override
            public void run() {
                Contact client = ContactsTableHandler.getInstance().getContactByFullPhone(fullPhone);
                // Blank profile and phonebook numbers fall back to the history's phone, so the
                // posted contact carries a number in both fields.
                if (TextUtils.isEmpty(client.getProfileFullPhone())) {
                    client.setProfileFullPhone(fullPhone);
                }
                if (TextUtils.isEmpty(client.getOriginalPhonebookNumber())) {
                    client.setOriginalPhonebookNumber(fullPhone);
                }
                contactMutableLiveData.postValue(client);
            }
        });
    }

    public void loadCallRate() {
        if (callHistory == null || TextUtils.isEmpty(callHistory.getContactFullPhone())) {
            return;
        }
        // With no connection, a short toast is shown and no request starts, so
        // callRateMutableLiveData keeps its previous value.
        Context context = App.getInstance().getBaseContext();
        if (!Utils.isConnectionAvailable(context)) {
            Utils.showShortToast(context, context.getString(R.string.msg_no_internet));
            return;
        }
        String fullPhone = callHistory.getContactFullPhone();
        Async.go(new Runnable() {
            @Override
            public void run() {
                try {
                    // Countries are tried in loader order, and the first whose "+" plus phonecode
                    // prefixes the number is used; with phonecode 1 the prefix is "+1". If no
                    // country matches, no request is made and nothing is posted.
                    for (Country country : CountryCodeJsonLoader.getInstance().getCountries()) {
                        String countryCode = "+" + country.getPhonecode();
                        if (fullPhone.startsWith(countryCode)) {
                            callCallRateAPI(fullPhone, country);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure while loading or matching countries is only logged, and no rate is
                    // posted.
                    e.printStackTrace();
                }
            }
        });
    }

    private void callCallRateAPI(String fullPhone, Country country) {
        // The request is built and started on the main looper rather than on the worker thread
        // that found the country.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CallRateApiNumberWithISO apiCall = new CallRateApiNumberWithISO(CallHistoryDetailsViewModel.this);
                apiCall.getNumberWiseCallRate(fullPhone, "+" + country.getPhonecode(), country.getIso());
            }
        });
    }

    @Override
    public void onSuccessGetCallRate(List<NumberWithISOWiseCallRate> callRateList) {
        // Only the first entry of the returned list is published.
        callRateMutableLiveData.postValue(callRateList.get(0));
    }

    @Override
    public void onErrorGetCallRate(String errorMsg) {
        // Observers receive null when the rate request fails.
        callRateMutableLiveData.postValue(null);
    }

    public MutableLiveData<LoadState> getLoadStateMutableLiveData() {
        return loadStateMutableLiveData;
    }

    public MutableLiveData<Contact> getContactMutableLiveData() {
        return contactMutableLiveData;
    }

    public MutableLiveData<NumberWithISOWiseCallRate> getCallRateMutableLiveData() {
        return callRateMutableLiveData;
    }

    public RealmResults<DBCall> getSortedCallList() {
        return sortedCallList;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (callHistory != null) {
            // Detaching the listener stops Realm from calling back into this cleared model.
            callHistory.removeChangeListener(changeListener);
        }
    }

    /**
     * LOADED follows a load or an empty change, CHANGED follows a change to call_list, and DELETED
     * follows removal of the record.
     */
    public enum LoadState {
        LOADED, CHANGED, DELETED
    }
}
