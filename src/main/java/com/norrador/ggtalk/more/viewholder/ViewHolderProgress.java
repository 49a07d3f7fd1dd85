package com.norrador.ggtalk.more.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;

/**
 * Loading row shown at the end of a list while the next page is requested.
 */
public class ViewHolderProgress extends RecyclerView.ViewHolder {

    private ProgressBar mProgressBar;

    public ViewHolderProgress(View itemView) {
        super(itemView);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
    }

    public void onBind() {
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
