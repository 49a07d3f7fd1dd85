/*
 * Holds one RecyclerView row for a suggested Contact. onBindDataUpdate shows the name or the phone
 * to call and loads the profile picture from its URL or uses a placeholder. A click on the row
 * passes the most recently bound contact to KeypadContractListener.onAContactSelect.
 */
package com.norrador.ggtalk.call.view.viewHolder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.listeners.KeypadContractListener;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.utility.Utils;

public class KeypadSuggestedContactViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private TextView tvName;
    private TextView tvDetails;
    CircleImageView ivProfileImage;
    private Contact mContact;
    private KeypadContractListener mKeypadContractListener;

    public KeypadSuggestedContactViewHolder(Context context,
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
                // mContact is read at click time, so a recycled holder reports the contact it last
                // bound, or null before any bind.
                mKeypadContractListener.onAContactSelect(mContact);
            }
        });
    }

    private void initView(View mRootView) {
        tvName = mRootView.findViewById(R.id.tvName);
        tvDetails = mRootView.findViewById(R.id.tvDetails);
        ivProfileImage = mRootView.findViewById(R.id.ivProfileImage);
    }

    public void onBindDataUpdate(Contact contact) {
        mContact = contact;
        // For example, a contact without a valid name shows its getPhoneToCall number as the
        // title, and the details line shows only the mobile label.
        if (Utils.isValidString(contact.getName())) {
            tvName.setText(contact.getName());
            tvDetails.setText(mContext.getString(R.string.mobile_s, contact.getPhoneToCall()));
        }
        else {
            tvName.setText(contact.getPhoneToCall());
            tvDetails.setText(R.string.mobile);
        }

        // The placeholder is set explicitly when there is no valid URL, so a recycled row does not
        // keep the picture from its previous contact.
        if (Utils.isValidString(contact.getProfileImageUrl())) {
            Utils.setImageFromUrl(ivProfileImage, contact.getProfileImageUrl(),
                    R.drawable.placeholder_contact_with_background, true);
        }
        else {
            ivProfileImage.setImageResource(R.drawable.placeholder_contact_with_background);
        }
    }
}
