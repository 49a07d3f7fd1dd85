/*
 * Supports a full-screen image preview for one chat thread. It keeps a live Realm result set of
 * the thread's image messages, reports its changes as LiveData states, and builds one
 * PhotoPreviewFragment per message off the main thread. loadAllImageMessages must be called first,
 * because getStartPosition and loadAllPreviewFragments read imageMessages. Change ranges are sent
 * the same way as in the history list: the range is stored in startIndex and length, then the
 * state is set. onCleared detaches the listener and disposes the fragment build.
 */
package com.norrador.ggtalk.chat.view_model;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.util.UriUtil;
import com.norrador.ggtalk.chat.view.fragment.PhotoPreviewFragment;
import com.norrador.ggtalk.database.config.RealmDBHandler;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Message;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

public class ChatScreenImagePreviewViewModel extends ViewModel {
    private static final String TAG = "ChatScreenImagePreviewV";
    /**
     * Both LiveData fields are created as MediatorLiveData but are exposed only as
     * MutableLiveData.
     */
    private MutableLiveData<MessageState> messageStateMutableLiveData = new MediatorLiveData<>();
    private MutableLiveData<ArrayList<Fragment>> fragmentListMutableLiveData = new MediatorLiveData<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Disposable fragmentsDisposable;
    private RealmResults<Message> imageMessages;
    private int startIndex;
    private int length;

    public MutableLiveData<MessageState> getMessageStateMutableLiveData() {
        return messageStateMutableLiveData;
    }

    public MutableLiveData<ArrayList<Fragment>> getFragmentListMutableLiveData() {
        return fragmentListMutableLiveData;
    }

    public enum MessageState {
        LOADED, INSERTED, CHANGED, DELETED;
    }

    public RealmResults<Message> getImageMessages() {
        return imageMessages;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns the index of the message with the given id. When no id matches, it returns the
     * number of messages; for example, three messages and an unknown id give 3.
     */
    public int getStartPosition(String id) {
        int i = 0;
        for (Message message : imageMessages) {
            if (TextUtils.equals(id, message.getId())) {
                return i;
            }
            i++;
        }
        return i;
    }

    public void loadAllImageMessages(String threadId) {
        imageMessages = MessageHandler.loadAllImageMessagesByThreadIdAsync(threadId);
        imageMessages.addChangeListener(changeListener);
    }


    public void loadAllPreviewFragments() {
        // Starts a new list on each call, so the list the previous call posted is not changed by
        // this one.
        fragments = new ArrayList<>();
        // Iterates the collection returned by getCopiedCollection, not the live results, so the
        // io-thread work does not walk imageMessages itself.
        Observable.fromIterable(RealmDBHandler.getCopiedCollection(imageMessages))
                .flatMap(message -> {
                    // When creating a fragment throws, it is skipped. Fragment positions can
                    // then differ from message positions.
                    PhotoPreviewFragment previewFragment = null;
                    try {
                        previewFragment = PhotoPreviewFragment.newInstance(getImageUri(message));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return previewFragment == null
                            ? Observable.<PhotoPreviewFragment>empty()
                            : Observable.just(previewFragment);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Fragment>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d(TAG, "onSubscribe: ");
                        // Keeps the subscription so that onCleared can stop a build that is still
                        // running.
                        fragmentsDisposable = d;

                    }

                    @Override
                    public void onNext(Fragment fragment) {
                        Log.i(TAG, "onNext: ");
                        fragments.add(fragment);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only logs, so no fragment list is posted for this run.
                        Log.e(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {
                        Log.w(TAG, "onComplete: " + fragments.size());
                        // The list is posted once, after every message has been handled, and never
                        // fragment by fragment.
                        fragmentListMutableLiveData.postValue(fragments);
                    }
                });
    }

    /**
     * A message of my own whose local file exists uses that file's URI. Otherwise a non-empty
     * large URL is parsed. If no URI results, the method returns an empty string.
     */
    public String getImageUri(Message message) {
        Uri uri = null;
        if (message.isMine() && isLocalUri(message)) {
            uri = UriUtil.getUriForFile(new File(message.getImage().getLocal()));
        } else if (!TextUtils.isEmpty(message.getImage().getLarge())) {
            uri = UriUtil.parseUriOrNull(message.getImage().getLarge());
        }
        return uri == null ? "" : uri.toString();
    }

    private boolean isLocalUri(Message message) {
        return !TextUtils.isEmpty(message.getImage().getLocal()) && new File(message.getImage().getLocal()).exists();
    }


    private OrderedRealmCollectionChangeListener<RealmResults<Message>> changeListener = new OrderedRealmCollectionChangeListener<RealmResults<Message>>() {
        @Override
        public void onChange(@NonNull RealmResults<Message> messages, @NonNull OrderedCollectionChangeSet changeSet) {
            OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
            OrderedCollectionChangeSet.Range[] changes = changeSet.getChangeRanges();

            // initial load notification, but all messages may be empty
            if (deletions.length == 0 && insertions.length == 0 && changes.length == 0) {
                // The first notification after the asynchronous query has no ranges. LOADED is
                // posted for it even when the thread has no images.
                messageStateMutableLiveData.postValue(MessageState.LOADED);
                return;
            }

            // Deletion ranges are sent in reverse so that each stored start index still matches
            // the list before earlier ranges are removed.
            for (int i = deletions.length - 1; i >= 0; i--) {
                startIndex = deletions[i].startIndex;
                length = deletions[i].length;
                messageStateMutableLiveData.setValue(MessageState.DELETED);
            }

            for (OrderedCollectionChangeSet.Range range : insertions) {
                startIndex = range.startIndex;
                length = range.length;
                messageStateMutableLiveData.setValue(MessageState.INSERTED);
            }

            for (OrderedCollectionChangeSet.Range range : changes) {
                startIndex = range.startIndex;
                length = range.length;
                messageStateMutableLiveData.setValue(MessageState.CHANGED);
            }

        }
    };

    @Override
    protected void onCleared() {
        super.onCleared();
        if (imageMessages != null) {
            imageMessages.removeChangeListener(changeListener);
        }
        if (fragmentsDisposable != null) {
            fragmentsDisposable.dispose();
        }
    }

}
