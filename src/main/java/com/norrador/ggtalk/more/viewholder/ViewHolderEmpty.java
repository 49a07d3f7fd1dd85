/*
 * Displays an empty-state row in place of list data. The constructor hides the spacer view and
 * caches the image and text views. onBind picks the illustration from the origin string given at
 * construction, and sets the title and body only when they pass Utils.isValidString.
 */
package com.norrador.ggtalk.more.viewholder;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.more.utils.Constant;
import com.norrador.ggtalk.utility.Utils;

public class ViewHolderEmpty extends RecyclerView.ViewHolder {

    private String TAG = ViewHolderEmpty.class.getSimpleName();
    private TextView mTvTitle;
    private TextView mTvBody;
    private ImageView mImageView;
    private String mFrom;

    public ViewHolderEmpty(View view, String from) {
        super(view);

        mFrom = from;
        // The spacer is hidden once here, not on each bind.
        view.findViewById(R.id.space).setVisibility(View.GONE);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mTvBody = (TextView) view.findViewById(R.id.tvBody);

    }


    public void onBind(String title, String body) {
        Log.e(TAG, "_log : onBind : from : " + mFrom);
        // mFrom must be non-null here. Only ACTION_BLOCK_LIST, matched ignoring case, gets the
        // blocked-contact image. Any other value, such as ACTION_NOTIFICATION_LIST, gets the
        // notification image.
        if (mFrom.equalsIgnoreCase(Constant.ACTION_BLOCK_LIST)){
            mImageView.setImageResource(R.drawable.noblockcontact_img);
        }else {
            mImageView.setImageResource(R.drawable.no_notification_yet);
        }

        // An invalid title or body leaves the text already in the view, either from the layout or
        // from an earlier bind.
        if (Utils.isValidString(title)) {
            mTvTitle.setText(title);
        }
        if (Utils.isValidString(body)) {
            mTvBody.setText(body);
        }
    }

}
