/*
 * Lists the phone numbers of one phonebook contact, each with its per-minute call rate, and starts
 * a call to a number when its row is tapped. When the app-user list is empty, an extra invite row
 * is added after the numbers; the count, the view type and the invite holder all work this out
 * from the sizes of the two contact lists. The invite button asks the hosting
 * PhonebookContactProfileActivity either to show a number picker or to invite the single number
 * that is not an app user. setAdapterData swaps all three lists and redraws.
 */
package com.norrador.ggtalk.contact.view.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.CallRate;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.activity.PhonebookContactProfileActivity;
import com.norrador.ggtalk.utility.CallUtils;

import java.util.ArrayList;
import java.util.List;

public class PhonebookNumbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The activity is used for inflating rows, reading strings, placing calls, and as the invite
     * host when it is a PhonebookContactProfileActivity.
     */
    private Activity mContext;
    private ArrayList<Contact> mContactList;
    private ArrayList<Contact> mGGTalkUserList;
    /**
     * Rates are looked up per number when each number row binds.
     */
    private List<CallRate> mCallRateList;

    /**
     * Only these two values are returned by getItemViewType, so the null return in
     * onCreateViewHolder is not reached for types this adapter produces.
     */
    private final int TYPE_PHONEBOOK_NUMBER = 1;
    private final int TYPE_INVITE_GGTALK = 2;

    public PhonebookNumbersAdapter(Activity context, ArrayList<Contact> contactList,
                                   ArrayList<Contact> ggTalkUserList, List<CallRate> callRateList) {
        mContext = context;
        mContactList = contactList;
        mGGTalkUserList = ggTalkUserList;
        mCallRateList = callRateList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_INVITE_GGTALK) {
            return new InviteGGTalkViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_invite_ggtalk, viewGroup, false));
        } else if (viewType == TYPE_PHONEBOOK_NUMBER) {
            return new PhonebookNumbersViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.row_phonebook_numbers, viewGroup, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof InviteGGTalkViewHolder) {
            ((InviteGGTalkViewHolder) viewHolder).bindData(i);
        } else if (viewHolder instanceof PhonebookNumbersViewHolder) {
            ((PhonebookNumbersViewHolder) viewHolder).bindData(i);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 numbers and no app users gives 4 rows, the last being the invite row; 3
        // numbers with 1 user gives 3; no numbers gives 0. Both lists must be non-null.
        if (mContactList.size() == 0) {
            return 0;
        } else if (mGGTalkUserList.size() > 0) {
            return mContactList.size();
        }

        return mContactList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The count exceeds the number list only when the invite row was added, and that row is
        // always the last position.
        if (getItemCount() > mContactList.size()) {
            if (position == getItemCount() - 1) {
                return TYPE_INVITE_GGTALK;
            }
        }

        return TYPE_PHONEBOOK_NUMBER;
    }

    /**
     * The lists are stored by reference, so later changes the caller makes to them show up on the
     * next redraw.
     */
    public void setAdapterData(ArrayList<Contact> contactList, ArrayList<Contact> ggTalkUserList,
                               List<CallRate> callRateList) {
        mContactList = contactList;
        mGGTalkUserList = ggTalkUserList;
        mCallRateList = callRateList;

        notifyDataSetChanged();
    }

    private class PhonebookNumbersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvMobileNumber, tvCallRate;

        public PhonebookNumbersViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMobileNumber = (TextView) itemView.findViewById(R.id.tv_mobile_no);
            tvCallRate = (TextView) itemView.findViewById(R.id.tv_call_rate);

            itemView.setOnClickListener(this);
        }

        public void bindData(int position) {
            tvMobileNumber.setText(mContactList.get(position).getOriginalPhonebookNumber());

            // The rate is matched by the original phonebook number; an empty result makes the rate
            // INVISIBLE, keeping its space so the number stays in place.
            String callRate = new ContactUtils().getCallRate(mCallRateList,
                    mContactList.get(position).getOriginalPhonebookNumber());

            if (!TextUtils.isEmpty(callRate)) {
                tvCallRate.setText(mContext.getString(R.string.s_c_min, callRate));
                tvCallRate.setVisibility(View.VISIBLE);
            } else {
                tvCallRate.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            // Ignores taps with no valid position (-1) and any position outside the number list.
            if (position < 0 || position >= mContactList.size()) {
                return;
            }

            CallUtils.appToCellularCall(mContext, mContactList.get(position));
        }
    }

    private class InviteGGTalkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Button btnInviteGGTalk;

        public InviteGGTalkViewHolder(@NonNull View itemView) {
            super(itemView);
            btnInviteGGTalk = (Button) itemView.findViewById(R.id.btn_invite_ggtalk);
            btnInviteGGTalk.setOnClickListener(this);
        }

        public void bindData(int position) {
            // The button is enabled, with the selectable background, only while there are more
            // numbers than app users; otherwise it is grey and disabled.
            if (mContactList.size() > mGGTalkUserList.size()) {
                btnInviteGGTalk.setEnabled(true);
                btnInviteGGTalk.setBackgroundResource(R.drawable.bg_selector_with_border);
            } else {
                btnInviteGGTalk.setBackgroundResource(R.drawable.bg_rectangle_gray_with_border);
                btnInviteGGTalk.setEnabled(false);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_invite_ggtalk) {
                // Invites are handled only inside PhonebookContactProfileActivity; in any other
                // host the tap does nothing.
                if (!(mContext instanceof PhonebookContactProfileActivity)) {
                    return;
                }

                // With more than one non-user number the activity shows a picker. Otherwise the
                // user numbers are removed from a copy of all numbers (removeAll relies on
                // Contact.equals) and the first one left is invited; for example, numbers A and B
                // with B a user leaves A.
                if (mContactList.size() - mGGTalkUserList.size() > 1) {
                    ((PhonebookContactProfileActivity) mContext).showPopupOfNumbers(PhonebookContactProfileActivity.UserAction.INVITE_CONTACT);
                } else {
                    ArrayList<Contact> tempContactList = new ArrayList<>();
                    tempContactList.addAll(mContactList);
                    tempContactList.removeAll(mGGTalkUserList);
                    ((PhonebookContactProfileActivity) mContext).inviteContact(tempContactList.get(0));
                }
            }
        }
    }
}
