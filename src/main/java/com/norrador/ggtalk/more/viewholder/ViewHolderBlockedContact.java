/*
 * Displays one row of the blocked-contacts list. The constructor finds the views and registers the
 * holder as the click handler of the row layout. onBind stores the profile id, picks a display
 * name and loads the avatar. A row click reports the adapter position and that stored id to
 * BlockedItemClickListener.
 */
package com.norrador.ggtalk.more.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.more.adapter.BlockedContactAdapter;
import com.norrador.ggtalk.utility.Utils;

public class ViewHolderBlockedContact extends RecyclerView.ViewHolder implements View.OnClickListener {

    private String TAG = ViewHolderBlockedContact.class.getSimpleName();
    private Context mContext;
    private RelativeLayout mRlBlockedContact;
    private TextView mTvName;
    private CircleImageView mCivProfile;
    private BlockedContactAdapter.BlockedItemClickListener mBlockedItemClickListener;
    /**
     * Set in onBind and read in onClick. Because holders are recycled, it always belongs to the
     * most recent bind.
     */
    private String mProfileId;

    public ViewHolderBlockedContact(Context context, View itemView, BlockedContactAdapter.BlockedItemClickListener listener) {
        super(itemView);
        mContext = context;
        mBlockedItemClickListener = listener;
        mRlBlockedContact = (RelativeLayout) itemView.findViewById(R.id.rl_blocked_contact);
        mCivProfile = (CircleImageView) itemView.findViewById(R.id.civ_profile_image);
        mTvName = (TextView) itemView.findViewById(R.id.text_name);

        mRlBlockedContact.setOnClickListener(this);
    }


    public void onBind(String profileId, String userName, String fullName, String mobileNumber, String profileImage) {

        mProfileId = profileId;
        // The name falls back from userName to fullName to mobileNumber. If userName fails
        // Utils.isValidString and fullName passes, fullName is shown. The mobile number is shown
        // without any check.
        if (Utils.isValidString(userName)) {
            mTvName.setText(userName);
        } else {
            if (Utils.isValidString(fullName)) {
                mTvName.setText(fullName);
            } else {
                mTvName.setText(mobileNumber);
            }
        }
        // The avatar placeholder is passed for Utils.setProfileImage to use.
        Utils.setProfileImage(mCivProfile, profileImage, R.drawable.ic_avatar_placeholder_icon, 0);
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.rl_blocked_contact) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removed item is
            // still laid out, and the listener receives that value as is.
            mBlockedItemClickListener.onBlockedItemClick(getAdapterPosition(), mProfileId);
        }
    }

}
