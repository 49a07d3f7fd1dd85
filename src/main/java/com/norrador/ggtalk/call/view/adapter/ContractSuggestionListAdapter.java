/*
 * Backs the keypad's suggestion list, which shows a title row followed by either frequent call
 * histories or suggested contacts, never both. Whenever the frequent list is non-null it takes
 * precedence, and getItemCount, getItemViewType and onBindViewHolder all test it first. This makes
 * the three agree on which list is shown, and row i maps to element i - 1 of that list.
 */
package com.norrador.ggtalk.call.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.listeners.KeypadContractListener;
import com.norrador.ggtalk.call.view.viewHolder.KeypadFrequentCallViewHolder;
import com.norrador.ggtalk.call.view.viewHolder.KeypadSuggestedContactViewHolder;
import com.norrador.ggtalk.call.view.viewHolder.KeypadSuggestionTitleViewHolder;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.model.DBCallHistory;

import io.realm.RealmResults;

import java.util.ArrayList;

public class ContractSuggestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; they are instance fields, so they are read through the ViewType instance.
     */
    class ViewDataType {
        final int ITEM_CONTRACT = 1;
        final int ITEM_HISTORY = 2;
        final int ITEM_TITLE = 3;

    }

    /**
     * The single title row at position 0 shifts every data row down by one.
     */
    private final int TITLE_SIZE = 1;
    private KeypadContractListener mKeypadContractListener;
    private Context mContext;
    private RealmResults<DBCallHistory> mFrequentCallList;
    private ArrayList<Contact> mContactSuggestionList;
    private ViewDataType ViewType = new ViewDataType();

    /**
     * Either list may be null; a null frequent list switches the adapter to contact suggestions.
     */
    public ContractSuggestionListAdapter(Context mContext, KeypadContractListener mKeypadContractListener, RealmResults<DBCallHistory> mFrequentCallList, ArrayList<Contact> mContactSuggestionList) {
        this.mContext = mContext;
        this.mKeypadContractListener = mKeypadContractListener;
        this.mContactSuggestionList = mContactSuggestionList;
        this.mFrequentCallList = mFrequentCallList;
    }

    /**
     * Replaces both lists and redraws every row.
     */
    public void resetData(RealmResults<DBCallHistory> mFrequentCallList, ArrayList<Contact> mContactSuggestionList) {
        this.mFrequentCallList = mFrequentCallList;
        this.mContactSuggestionList = mContactSuggestionList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A frequent list of 4 gives 5 rows, an empty non-null frequent list gives only the title,
        // and two null lists give no rows, not even the title.
        if (mFrequentCallList != null) {
            return mFrequentCallList.size() + TITLE_SIZE;
        } else if (mContactSuggestionList != null) {
            return mContactSuggestionList.size() + TITLE_SIZE;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ViewType.ITEM_TITLE;
        } else {
            if (mFrequentCallList != null) {
                return ViewType.ITEM_HISTORY;
            } else {
                return ViewType.ITEM_CONTRACT;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Contact and frequent rows inflate the same layout but get different holders, which fill
        // it from different data.
        if (viewType == ViewType.ITEM_TITLE) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_keypad_contact_title, viewGroup, false);
            holder = new KeypadSuggestionTitleViewHolder(view);
        } else if (viewType == ViewType.ITEM_CONTRACT) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_suggested_contract, viewGroup, false);
            holder = new KeypadSuggestedContactViewHolder(mContext, mKeypadContractListener, view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_suggested_contract, viewGroup, false);
            holder = new KeypadFrequentCallViewHolder(mContext, mKeypadContractListener, view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The title text names whichever list is in use, and data rows read element i -
        // TITLE_SIZE, so row 1 shows element 0.
        if (viewHolder instanceof KeypadSuggestionTitleViewHolder) {
            if (mFrequentCallList != null) {
                ((KeypadSuggestionTitleViewHolder) viewHolder).onBindDataUpdate(mContext.getString(R.string.frequent_contacts));
            } else {
                ((KeypadSuggestionTitleViewHolder) viewHolder).onBindDataUpdate(mContext.getString(R.string.suggested_contacts));
            }
        } else if (viewHolder instanceof KeypadSuggestedContactViewHolder) {
            ((KeypadSuggestedContactViewHolder) viewHolder).onBindDataUpdate(mContactSuggestionList.get(i - TITLE_SIZE));
        } else if (viewHolder instanceof KeypadFrequentCallViewHolder) {
            ((KeypadFrequentCallViewHolder) viewHolder).onBindDataUpdate(mFrequentCallList.get(i - TITLE_SIZE));
        }
    }
}
