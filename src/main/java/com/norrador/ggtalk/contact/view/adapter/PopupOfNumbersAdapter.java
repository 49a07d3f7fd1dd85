/*
 * Shows one row per contact's phonebook number, with an icon and an optional per-minute rate
 * chosen by the userAction given at construction. Rows for MESSAGING show the message icon and
 * drop the rate view. All other rows show the call icon, and only PAID_CALL rows look up and show
 * a rate from mCallRateList. Tapping a row hands that row's contact to the hosting
 * PhonebookContactProfileActivity.
 */
package com.norrador.ggtalk.contact.view.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.activity.PhonebookContactProfileActivity;

import java.util.ArrayList;
import java.util.List;

public class PopupOfNumbersAdapter extends RecyclerView.Adapter<PopupOfNumbersAdapter.PopupOfNumbersViewHolder> {

    private Activity mContext;
    private ArrayList<Contact> mContactList;
    private List<CallRate> mCallRateList;
    /**
     * Compared with the PhonebookContactProfileActivity.UserAction constants on every bind; it is
     * fixed for the adapter's lifetime.
     */
    private int userAction;

    public PopupOfNumbersAdapter(Activity context, ArrayList<Contact> mContactList, List<CallRate> mCallRateList, int userAction) {
        this.mContext = context;
        this.mContactList = mContactList;
        this.mCallRateList = mCallRateList;
        this.userAction = userAction;
    }

    @NonNull
    @Override
    public PopupOfNumbersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PopupOfNumbersViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_phonebook_numbers, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PopupOfNumbersViewHolder holder, int position) {
        holder.tvMobileNumber.setText(mContactList.get(position).getOriginalPhonebookNumber());
        if (userAction == PhonebookContactProfileActivity.UserAction.MESSAGING) {
            // GONE removes the rate view from the row layout, while the INVISIBLE used in call
            // rows keeps its space even when no rate is shown.
            holder.tvCallRate.setVisibility(View.GONE);
            holder.ivCall.setImageResource(R.drawable.message_icon);
        } else {
            holder.ivCall.setImageResource(R.drawable.ggcall_icon);
            // Any userAction other than MESSAGING or PAID_CALL shows the call icon with no rate.
            if (userAction == PhonebookContactProfileActivity.UserAction.PAID_CALL) {
                // The rate is matched by the raw phonebook number, the same text shown in
                // tvMobileNumber.
                String callRate = new ContactUtils().getCallRate(mCallRateList, mContactList.get(position).getOriginalPhonebookNumber());
                // TextUtils.isEmpty is true for both null and "", so a missing rate takes the
                // INVISIBLE branch.
                if (!TextUtils.isEmpty(callRate)) {
                    holder.tvCallRate.setText(holder.tvCallRate.getContext().getString(R.string.s_c_min, callRate));
                    holder.tvCallRate.setVisibility(View.VISIBLE);
                } else {
                    holder.tvCallRate.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.tvCallRate.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    class PopupOfNumbersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvMobileNumber, tvCallRate;
        private ImageView ivCall;

        PopupOfNumbersViewHolder(View view) {
            super(view);
            tvMobileNumber = view.findViewById(R.id.tv_mobile_no);
            tvCallRate = view.findViewById(R.id.tv_call_rate);
            ivCall = view.findViewById(R.id.tv_call);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while the holder is detached from an
            // item, and the list may have shrunk since binding, so both ends are checked before
            // get().
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= mContactList.size()) {
                return;
            }
            // In any other host Activity the tap does nothing.
            if (mContext instanceof PhonebookContactProfileActivity) {
                ((PhonebookContactProfileActivity) mContext).dismissPopupAndTakeAction(mContactList.get(pos));
            }
        }
    }
}
