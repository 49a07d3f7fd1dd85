/*
 * syncContacts is the entry point. It reads and removes deletable rows from ContactsTableHandler,
 * fires a delete request, then picks unsynced or all contacts for syncWithServer. That method
 * starts one of two batch chains, sendingRequest or sendingRequestAsync. Each chain computes its
 * slice from a request index and, on a success response, calls itself with the next index.
 * sendingRequest writes returned sync data to the table and ends by setting "pk11" and posting
 * ContactSyncBus. sendingRequestAsync flags the final batch to the server and ends with
 * StartOrCancelPushTimerBus(true). Every request sends the "pk4" token and the device id.
 */
package com.norrador.ggtalk.contact.utility;

import android.util.Log;

import com.norrador.ggtalk.contact.busmodel.ContactSyncBus;
import com.norrador.ggtalk.contact.busmodel.StartOrCancelPushTimerBus;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.model.ContactSyncAsyncResponse;
import com.norrador.ggtalk.contact.model.ContactSyncResponse;
import com.norrador.ggtalk.contact.model.DeleteAddressResponse;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to delete numbers that were removed locally, then uploads local contacts in
 * batches of 100.
 */
public class ContactSyncManager {

    private final String TAG = "ContactSyncManager";

    /**
     * Read by deleteContactsFromServer, which runs before the upload chain starts.
     */
    private ArrayList<Contact> contactsDeletable = new ArrayList<>();

    public ContactSyncManager() {

    }

    /**
     * isNotSyncedOnly selects getContactsNotSynced over getAllContactsToSync. isAsync selects the
     * endpoint, but the size check below can force it on. Exceptions from the table or setup are
     * only printed, and then no completion event is posted.
     */
    public void syncContacts(boolean isNotSyncedOnly, boolean isAsync) {
        try {
            // Deletable rows are read before they are removed, because the delete request still
            // needs their numbers after the local rows are gone.
            contactsDeletable = ContactsTableHandler.getInstance().getDeletableContacts();
            ContactsTableHandler.getInstance().deleteAllDeletableContacts();
            // Sent at once, so a failed upload batch or a stop before the chain ends cannot lose it.
            deleteContactsFromServer();

            ArrayList<Contact> fullContactsToSync;
            if (isNotSyncedOnly)
                fullContactsToSync = ContactsTableHandler.getInstance().getContactsNotSynced();
            else
                fullContactsToSync = ContactsTableHandler.getInstance().getAllContactsToSync();

            // more than 5 contacts are always synced asynchronously
            if (!isAsync && fullContactsToSync != null && fullContactsToSync.size() > 5) {
                // Example: 6 contacts with isAsync false go through sendingRequestAsync, while 5
                // stay on sendingRequest.
                isAsync = true;
            }
            syncWithServer(fullContactsToSync, isAsync);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always starts at batch index 0; the chains advance the index themselves.
     */
    private void syncWithServer(ArrayList<Contact> fullContactsToSync, boolean isAsync) {

        // A null list is handled like an empty one. In that case "pk11" is set and ContactSyncBus
        // is posted at once.
        if (fullContactsToSync != null && fullContactsToSync.size() > 0) {
            if (isAsync)
                sendingRequestAsync(fullContactsToSync, 0);
            else
                sendingRequest(fullContactsToSync, 0);
        } else {
            Log.i(TAG, "syncContacts() Nothing to Add to Server!");

            PrefManager.getSharePref().saveABoolean("pk11", true);
            EventBus.getDefault().post(new ContactSyncBus());
        }
    }

    /**
     * Batches go out one at a time. The next request is started only from the previous success
     * callback, so a failed, null or non-success response ends the chain: no "pk11", no bus event.
     */
    private void sendingRequest(final ArrayList<Contact> fullContactsToSync, final int req) {

        // numReq is the ceiling of size/100: 250 contacts give 2 + 1 = 3 batches, and 200 give
        // exactly 2. It is recomputed on each call from the same list, so every link of the chain
        // agrees on it.
        int numReq;

        if (fullContactsToSync.size() % 100 == 0) {
            numReq = fullContactsToSync.size() / 100;
        } else {
            numReq = (fullContactsToSync.size() / 100) + 1;
        }
        List<Contact> contactsToSync;
        // Only the last index takes the remainder, and earlier ones take exactly 100. For 250
        // contacts, req 0 covers 0–99, req 1 covers 100–199 and req 2 covers 200–249.
        if (req == (numReq - 1)) {
            contactsToSync = fullContactsToSync.subList(req * 100, fullContactsToSync.size());
        } else {
            contactsToSync = fullContactsToSync.subList(req * 100, (req + 1) * 100);
        }
        Log.d(TAG, "onPerformSync() Request No: " + (req + 1) + " requestSize: " + contactsToSync.size());

        Log.e("device_id", Utils.getDeviceId());
        try {
            HashMap<String, String> params = new HashMap<>();
            // Keys are numbered from 0 within the batch, not within the whole list. The phone sent
            // is the original phonebook number.
            for (int i = 0; i < contactsToSync.size(); i++) {
                params.put("contacts[" + i + "][name]", contactsToSync.get(i).getName());
                params.put("contacts[" + i + "][phone]", contactsToSync.get(i).getOriginalPhonebookNumber());
            }

            // Copied into a final local so the anonymous callback can compare req against the
            // batch count.
            final int callLimit = numReq;

            ApiCall apiCall = ApiClient.getClientForContact().create(ApiCall.class);
            Call<ContactSyncResponse> requestCall = apiCall.syncAllContacts(PrefManager.getSharePref().getAString("pk4", ""),
                    Utils.getDeviceId(), params);
            requestCall.enqueue(new Callback<ContactSyncResponse>() {
                @Override
                public void onResponse(Call<ContactSyncResponse> call, Response<ContactSyncResponse> response) {
                    if (response.body() != null) {
                        if (Utils.isValidString(response.body().getStatus()) ) {

                            if (ContactConstants.RESPONSE_TYPE_SUCCESS.equalsIgnoreCase(response.body().getStatus())) {
                                List<Contact> syncedContacts = response.body().getContactList();
                                // Returned sync data is stored by phone number before the chain
                                // advances, so updates from earlier batches remain even if a later
                                // batch ends the chain.
                                ContactsTableHandler.getInstance().updateMultipleSyncedContactByPhone(syncedContacts);

                                // Only the last successful batch sets "pk11" and posts ContactSyncBus.
                                if (req == (callLimit - 1)) {
                                    PrefManager.getSharePref().saveABoolean("pk11", true);
                                    EventBus.getDefault().post(new ContactSyncBus());
                                } else {
                                    // The next batch starts inside this callback, so only one
                                    // batch per chain is in flight at a time.
                                    sendingRequest(fullContactsToSync, req + 1);
                                }
                            }
                        }
                    } else {
                        Log.e("response_sync", "response is null");

                    }
                }

                @Override
                public void onFailure(Call<ContactSyncResponse> call, Throwable t) {
                    Log.e("contact_sync", "failed: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the contactsDeletable field set by syncContacts. It returns early for a null or empty
     * list, or when every deletable number still matches a row in the table, so no request with
     * empty params is sent.
     */
    private void deleteContactsFromServer() {

        if (contactsDeletable == null || contactsDeletable.size() == 0)
            return;

        HashMap<String, String> params = new HashMap<>();
        for (int index = 0; index < contactsDeletable.size(); index++) {
            if (!ContactsTableHandler.getInstance().isContactExists(contactsDeletable.get(index).getOriginalPhonebookNumber())) {
                // The key keeps the list index, so skipped entries leave gaps. With three
                // deletable numbers where the second still exists, the keys are original[0] and
                // original[2].
                params.put("original[" + index + "]", contactsDeletable.get(index).getOriginalPhonebookNumber());
            }
        }
        if (params.size() == 0) {
            return;
        }
        try {

            ApiCall apiCall = ApiClient.getClientForContact().create(ApiCall.class);
            Call<DeleteAddressResponse> requestCall = apiCall.deleteSyncedContacts(
                    PrefManager.getSharePref().getAString("pk4", ""),
                    Utils.getDeviceId(), params);

            // The result is only logged. A failed delete is not retried and does not affect the
            // upload chain.
            requestCall.enqueue(new Callback<DeleteAddressResponse>() {
                @Override
                public void onResponse(Call<DeleteAddressResponse> call, Response<DeleteAddressResponse> response) {
                    if (response.body() != null) {
                        if (Utils.isValidString(response.body().getStatus()) ) {
                            if (ContactConstants.RESPONSE_TYPE_SUCCESS.equalsIgnoreCase(response.body().getStatus())) {
                                Log.e("delete_sync_contact", "successful");

                            }
                        }
                    } else {
                        Log.e("delete_sync_contact", "response is null");

                    }
                }

                @Override
                public void onFailure(Call<DeleteAddressResponse> call, Throwable t) {
                    Log.e("delete_sync_contact", "failed: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same batching as sendingRequest, but calls syncAllContactsAsyncly with an extra
     * argument of 1 on the final batch and 0 otherwise. Success responses here do not touch the
     * contacts table.
     */
    private void sendingRequestAsync(final ArrayList<Contact> fullContactsToSync, final int req) {
        int numReq;

        boolean isLastRequest;

        if (fullContactsToSync.size() % 100 == 0) {
            numReq = fullContactsToSync.size() / 100;
        } else {
            numReq = (fullContactsToSync.size() / 100) + 1;
        }
        List<Contact> contactsToSync;
        if (req == (numReq - 1)) {
            contactsToSync = fullContactsToSync.subList(req * 100, fullContactsToSync.size());
        } else {
            contactsToSync = fullContactsToSync.subList(req * 100, (req + 1) * 100);
        }

        // With a single batch, req 0 equals numReq - 1, so the only request is sent with 1.
        if (req == (numReq - 1))
            isLastRequest = true;
        else
            isLastRequest = false;

        Log.d(TAG, "onPerformSync() Request No: " + (req + 1) + " requestSize: " + contactsToSync.size());

        Log.e("device_id", Utils.getDeviceId());
        try {
            HashMap<String, String> params = new HashMap<>();
            for (int i = 0; i < contactsToSync.size(); i++) {
                params.put("contacts[" + i + "][name]", contactsToSync.get(i).getName());
                params.put("contacts[" + i + "][phone]", contactsToSync.get(i).getOriginalPhonebookNumber());
            }

            final int callLimit = numReq;

            ApiCall apiCall = ApiClient.getClientForContact().create(ApiCall.class);

            Call<ContactSyncAsyncResponse> requestCall = apiCall.syncAllContactsAsyncly(PrefManager.getSharePref().getAString("pk4", ""),
                    Utils.getDeviceId(), isLastRequest ? 1 : 0, params);
            requestCall.enqueue(new Callback<ContactSyncAsyncResponse>() {
                @Override
                public void onResponse(Call<ContactSyncAsyncResponse> call, Response<ContactSyncAsyncResponse> response) {
                    if (response.body() != null) {
                        if (Utils.isValidString(response.body().getStatus()) ) {

                            if (ContactConstants.RESPONSE_TYPE_SUCCESS.equalsIgnoreCase(response.body().getStatus())) {
                                Log.e("response_sync_async", "Request: " + (req + 1) + " successfull");

                                // The last success posts StartOrCancelPushTimerBus(true). Unlike
                                // sendingRequest, this chain neither sets "pk11" nor posts
                                // ContactSyncBus.
                                if (req == (callLimit - 1)) {
                                    EventBus.getDefault().post(new StartOrCancelPushTimerBus(true));
                                } else {
                                    sendingRequestAsync(fullContactsToSync, req + 1);
                                }
                            }
                        }
                    } else {
                        Log.e("response_sync_async", "response is null");

                    }
                }

                @Override
                public void onFailure(Call<ContactSyncAsyncResponse> call, Throwable t) {
                    Log.e("contact_sync_async", "failed: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
