/*
 * Exposes all call history records as Realm results and turns each change set into a series of
 * HistoryState values, leaving the affected range in startIndex and length. The first call to
 * getHistoryStateMutableLiveData creates the LiveData and starts the async query, so
 * getCallHistories returns null until then. Observers must read getStartIndex and getLength while
 * they handle each state, because the next range overwrites both fields.
 */
package com.norrador.ggtalk.call.view_model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCallHistory;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

public class CallHistoryViewModel extends ViewModel {

    private RealmResults<DBCallHistory> callHistories;

    private MutableLiveData<HistoryState> historyStateMutableLiveData;
    /**
     * Start and size of the range behind the most recent DELETED, INSERTED or CHANGED value.
     */
    private int startIndex;
    private int length;

    OrderedRealmCollectionChangeListener<RealmResults<DBCallHistory>> changeListener = new OrderedRealmCollectionChangeListener<RealmResults<DBCallHistory>>() {
        @Override
        public void onChange(@NonNull RealmResults<DBCallHistory> values, @NonNull OrderedCollectionChangeSet changeSet) {
            OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
            OrderedCollectionChangeSet.Range[] changes = changeSet.getChangeRanges();
            // An empty change set, such as the one delivered when the async query first completes,
            // is posted as LOADED.
            if (deletions.length == 0 && insertions.length == 0 && changes.length == 0) {
                historyStateMutableLiveData.postValue(HistoryState.LOADED);
                return;
            }
            // Deletions go from last to first so earlier indices stay valid while the observer
            // removes rows; with ranges at 2 and 7, removing 7 first leaves index 2 unchanged.
            for (int i = deletions.length - 1; i >= 0; i--) {
                startIndex = deletions[i].startIndex;
                length = deletions[i].length;
                // setValue hands each range to active observers at once, whereas postValue would
                // merge several calls into only the last value.
                historyStateMutableLiveData.setValue(HistoryState.DELETED);
            }

            // Insertions and then changes are reported in ascending order, after all deletions.
            for (OrderedCollectionChangeSet.Range range : insertions) {
                startIndex = range.startIndex;
                length = range.length;
                historyStateMutableLiveData.setValue(HistoryState.INSERTED);
            }

            for (OrderedCollectionChangeSet.Range range : changes) {
                startIndex = range.startIndex;
                length = range.length;
                historyStateMutableLiveData.setValue(HistoryState.CHANGED);
            }
        }
    };

    public MutableLiveData<HistoryState> getHistoryStateMutableLiveData() {
        // The LiveData is created lazily, and the query starts once, on the first request.
        if(historyStateMutableLiveData == null){
            historyStateMutableLiveData = new MutableLiveData<>();
            loadAllCallHistory();
        }
        return historyStateMutableLiveData;
    }

    private void loadAllCallHistory() {
        callHistories = NewCallHistoryHandler.loadAllCallHistoryAsync();
        callHistories.addChangeListener(changeListener);
    }

    public RealmResults<DBCallHistory> getCallHistories() {
        return callHistories;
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
        if (callHistories != null) {
            callHistories.removeChangeListener(changeListener);
        }
    }

    public enum HistoryState {
        LOADED, INSERTED, DELETED, CHANGED
    }
}
