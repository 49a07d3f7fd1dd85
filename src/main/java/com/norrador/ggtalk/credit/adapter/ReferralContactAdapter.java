/*
 * Binds each referred user in a ReferralContacts result to a row with a round photo, a name and a
 * phone number. Both the row count and each row's data are read from the referral user list at the
 * moment RecyclerView asks for them.
 */
package com.norrador.ggtalk.credit.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.model.ReferralContacts;
import com.norrador.ggtalk.customview.CircleImageView;

public class ReferralContactAdapter extends RecyclerView.Adapter<ReferralContactAdapter.MyViewHolder> {
    private ReferralContacts referralContacts;

    public ReferralContactAdapter(ReferralContacts referralUserData) {
        this.referralContacts = referralUserData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_row_item, parent, false);
        return new ReferralContactAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ReferralContacts.ReferralUserDataItem dataItem = referralContacts.getReferralUserData().get(position);
        // Glide shows the avatar placeholder and a half-resolution thumbnail while the full
        // profile picture loads. Because it loads straight into the holder's view, a recycled row
        // gets the new user's picture.
        Glide.with(holder.contactPhoto.getContext())
                .load(dataItem.getProfilePicture())
                .thumbnail(0.5f)
                .apply(new RequestOptions().placeholder(R.drawable.ic_avatar_placeholder_icon))
                .into(holder.contactPhoto);
        holder.contactName.setText(dataItem.getName());
        // The fixed prefix "Mobile " is joined to the phone value by plain string concatenation.
        holder.contactPhone.setText("Mobile " + dataItem.getPhone());
    }

    @Override
    public int getItemCount() {
        return referralContacts.getReferralUserData().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView contactName, contactPhone;
        CircleImageView contactPhoto;

        MyViewHolder(View v) {
            super(v);

            contactPhoto = v.findViewById(R.id.contact_image);
            contactName = v.findViewById(R.id.contact_name);
            contactPhone = v.findViewById(R.id.contact_phone);
        }
    }
}
