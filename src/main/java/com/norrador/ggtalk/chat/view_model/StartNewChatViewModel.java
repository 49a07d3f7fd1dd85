/*
 * Watches the distinct message history and reports each change range. The range goes out as a
 * state on LiveData plus the getStartIndex and getLength getters. The first call to
 * getStateMutableLiveData creates the LiveData and starts the asynchronous query. Its listener
 * then reports each range in the order deletions, insertions, changes.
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

public class StartNewChatViewModel extends ViewModel{

    /**
     * Shared by all three loops in onChange, so after one change set these hold the last range
     * processed, in the order deletions, insertions, changes. Each range is set on LiveData
     * with setValue, so observers read it during their own notification.
     */
    private int startIndex;

    private int length;

    /**
     * Null until getStateMutableLiveData is first called.
     */
    private RealmResults<Message> messages;


    /**
     * A change set with no ranges is posted as LOADED.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<Message>> changeListener = new OrderedRealmCollectionChangeListener<RealmResults<Message>>() {
        @Override
        public void onChange(@NonNull RealmResults<Message> messages, @NonNull OrderedCollectionChangeSet changeSet) {

            OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
            OrderedCollectionChangeSet.Range[] modifications = changeSet.getChangeRanges();

            if(deletions.length ==0 && insertions.length ==0 && modifications.length == 0){

                stateMutableLiveData.postValue(TopContactsState.LOADED);
                return;
            }

            // Deletions are reported from the last range to the first, so removing one range does
            // not shift the indexes of ranges still to come.
            for (int index = deletions.length-1; index >= 0; index--) {

                startIndex = deletions[index].startIndex;
                length = deletions[index].length;
                // setValue only works on the main thread, and Realm delivers changes on the thread
                // that added the listener. So the getter must first be called on the main thread.
                stateMutableLiveData.setValue(TopContactsState.DELETED);

            }


            for (OrderedCollectionChangeSet.Range insertion : insertions) {
                startIndex = insertion.startIndex;
                length = insertion.length;
                stateMutableLiveData.setValue(TopContactsState.INSERTED);

            }

            for (OrderedCollectionChangeSet.Range modification : modifications) {

                startIndex = modification.startIndex;
                length = modification.length;
                stateMutableLiveData.setValue(TopContactsState.CHANGED);

            }

        }
    };

    private MutableLiveData<TopContactsState> stateMutableLiveData;

    /**
     * The first call starts the query, and getMessages returns null before that.
     */
    public MutableLiveData<TopContactsState> getStateMutableLiveData() {

        if(stateMutableLiveData==null){

            stateMutableLiveData = new MutableLiveData<>();
            loadAllMessageHistory();

        }

        return stateMutableLiveData;
    }

    private void loadAllMessageHistory() {
        messages = MessageHandler.loadAllDistinctHistoryAsync();
        messages.addChangeListener(changeListener);
    }


    public RealmResults<Message> getMessages() {
        return messages;
    }


    public int getStartIndex() {
        return startIndex;
    }

    public int getLength() {
        return length;
    }


    /**
     * Detaches the listener so later changes no longer reach this instance.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if(messages!=null){
            messages.removeChangeListener(changeListener);
        }
    }

    public enum TopContactsState{
        LOADED, INSERTED, DELETED, CHANGED
    }


}
