/*
 * Gives the chat history list a live, distinct message result set and turns each Realm change
 * notification into LiveData states. The state LiveData is created lazily: the first call to
 * getStateMutableLiveData starts the asynchronous query and attaches the listener. For every
 * deletion, insertion and change range, the listener stores the range in startIndex and length and
 * then sets the matching state. An observer must therefore read getStartIndex and getLength during
 * that callback. onCleared detaches the listener.
 */
package com.norrador.ggtalk.chat.view_model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Message;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

public class ChatHistoryListViewModel extends ViewModel {
    private MutableLiveData<MessageHistoryState> stateMutableLiveData;
    private RealmResults<Message> messages;
    /**
     * startIndex and length hold the most recently dispatched range, and each later range
     * overwrites them.
     */
    private int startIndex;
    private int length;

    public enum MessageHistoryState {
        LOADED, INSERTED, DELETED, CHANGED;
    }

    public MutableLiveData<MessageHistoryState> getStateMutableLiveData() {
        if (stateMutableLiveData == null) {
            stateMutableLiveData = new MutableLiveData<>();
            loadAllMessageHistory();
        }
        return stateMutableLiveData;
    }

    private void loadAllMessageHistory() {
        messages = MessageHandler.loadAllDistinctHistoryAsync();
        messages.addChangeListener(changeListener);
    }

    private OrderedRealmCollectionChangeListener<RealmResults<Message>> changeListener = new OrderedRealmCollectionChangeListener<RealmResults<Message>>() {
        @Override
        public void onChange(@NonNull RealmResults<Message> messages, @NonNull OrderedCollectionChangeSet changeSet) {
            OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
            OrderedCollectionChangeSet.Range[] changes = changeSet.getChangeRanges();

            // initial load notification, but all messages may be empty
            if (deletions.length == 0 && insertions.length == 0 && changes.length == 0) {
                // postValue delivers LOADED later on the main thread, while the per-range states
                // below use setValue and are delivered at once, one range at a time.
                stateMutableLiveData.postValue(MessageHistoryState.LOADED);
                return;
            }

            // Deletions are sent from the last range to the first, so removing a later range does
            // not shift the start index of an earlier one still waiting.
            for (int i = deletions.length - 1; i >= 0; i--) {
                startIndex = deletions[i].startIndex;
                length = deletions[i].length;
                stateMutableLiveData.setValue(MessageHistoryState.DELETED);
            }

            for (OrderedCollectionChangeSet.Range range : insertions) {
                startIndex = range.startIndex;
                length = range.length;
                stateMutableLiveData.setValue(MessageHistoryState.INSERTED);

            }

            for (OrderedCollectionChangeSet.Range range : changes) {
                startIndex = range.startIndex;
                length = range.length;
                stateMutableLiveData.setValue(MessageHistoryState.CHANGED);
            }
        }
    };

    public RealmResults<Message> getMessages() {
        return messages;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getLength() {
        return length;
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        if (messages != null) {
            messages.removeChangeListener(changeListener);
        }
    }
}
