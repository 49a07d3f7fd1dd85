/*
 * Holds one RecyclerView row for a call-history record. onBindDataUpdate looks up the contact by
 * the record's full phone number and fills the name, details line and picture. A click on the row
 * passes the most recently bound record to KeypadContractListener.onAFrequentCallSelect.
 */
package com.norrador.ggtalk.call.view.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.listeners.KeypadContractListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.utility.Utils;

public class KeypadFrequentCallViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private TextView tvName;
    private TextView tvDetails;
    CircleImageView ivProfileImage;
    private DBCallHistory mCallHistory;
    private KeypadContractListener mKeypadContractListener;

    public KeypadFrequentCallViewHolder(Context context,
            KeypadContractListener mKeypadContractListener, View mRootView) {
        super(mRootView);
        this.mContext = context;
        this.mKeypadContractListener = mKeypadContractListener;
        initView(mRootView);
        initListener(mRootView);
    }

    private void initListener(View mRootView) {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCallHistory is read at click time, so a recycled holder reports whichever
                // record it last bound. Before any bind it passes null.
                mKeypadContractListener.onAFrequentCallSelect(mCallHistory);
            }
        });
    }

    private void initView(View mRootView) {
        tvName = mRootView.findViewById(R.id.tvName);
        tvDetails = mRootView.findViewById(R.id.tvDetails);
        ivProfileImage = mRootView.findViewById(R.id.ivProfileImage);
    }

    public void onBindDataUpdate(DBCallHistory callHistory) {
        mCallHistory = callHistory;
        Contact contact = ContactsTableHandler.getInstance()
                .getContactByFullPhone(callHistory.getContactFullPhone());
        // When the stored contact has no profile phone, the record's number is copied onto it. The
        // text and image below then have a number to show.
        if (TextUtils.isEmpty(contact.getProfileFullPhone())) {
            contact.setProfileFullPhone(callHistory.getContactFullPhone());
        }
        // A named contact shows its name, with the number in the details line. Without a name, the
        // number becomes the title and the details line shows the plain mobile label.
        if (Utils.isValidString(contact.getName())) {
            tvName.setText(contact.getName());
            tvDetails.setText(
                    mContext.getString(R.string.mobile_s, contact.getProfileFullPhone()));
        }
        else {
            tvName.setText(contact.getProfileFullPhone());
            tvDetails.setText(R.string.mobile);
        }
        Utils.setContactImage(ivProfileImage, contact);
    }
}
