/*
 * Displays one row of the notification list. onBind turns a Notification into a title, a message,
 * a relative time and the sender's thumbnail. It uses placeholder strings in place of missing
 * label, message or creation date.
 */
package com.norrador.ggtalk.more.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.more.entity.notification.Notification;
import com.norrador.ggtalk.utility.Utils;

public class ViewHolderNotification extends RecyclerView.ViewHolder {

    private String TAG = ViewHolderNotification.class.getSimpleName();
    private Context mContext;
    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvTime;
    private CircleImageView mCivProfile;

    public ViewHolderNotification(Context context, View itemView) {
        super(itemView);
        mContext = context;

        mCivProfile = (CircleImageView) itemView.findViewById(R.id.civ_profile_image);
        mTvTitle = (TextView) itemView.findViewById(R.id.text_title);
        mTvTime = (TextView) itemView.findViewById(R.id.text_time);
        mTvMessage = (TextView) itemView.findViewById(R.id.text_message);

    }


    public void onBind(Notification notification) {
        // A null notification returns early. The recycled row then keeps whatever it showed
        // before.
        if (notification == null) {
            return;
        }

        // Label and message each fall back on their own to text_no_information.
        String title = Utils.isValidString(notification.getLabel()) ? notification.getLabel() : mContext.getString(R.string.text_no_information);
        String message = Utils.isValidString(notification.getMessage()) ? notification.getMessage() : mContext.getString(R.string.text_no_information);

        String notificationTime;
        // getCreated is null-checked before its date is read. Without a usable date, the
        // msg_invalid string is shown instead of a relative time.
        if (notification.getCreated() != null && (Utils.isValidString(notification.getCreated().getDate()))){
            notificationTime = Utils.getTimeAgo(mContext, notification.getCreated().getDate());
        }else{
            notificationTime = mContext.getString(R.string.msg_invalid);
        }

        mTvTitle.setText(title);
        mTvMessage.setText(message);

        // Unlike getCreated, getFrom() is not null-checked, so every notification bound here must
        // carry a sender.
        Utils.setProfileImage(mCivProfile, notification.getFrom().getThumb(), R.drawable.ic_avatar_placeholder_icon, 0);
        // The time is hidden only when the computed string fails Utils.isValidString. VISIBLE is
        // set again because a recycled row may have been hidden by an earlier bind.
        if (!Utils.isValidString(notificationTime)) {
            mTvTime.setVisibility(View.GONE);
        } else {
            mTvTime.setVisibility(View.VISIBLE);
        }
        mTvTime.setText(notificationTime);
    }

}
