/*
 * Holds one heading row of a RecyclerView. The constructor looks up tvTitle once, and
 * onBindDataUpdate writes the given title into it.
 */
package com.norrador.ggtalk.call.view.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;

public class KeypadSuggestionTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;

    public KeypadSuggestionTitleViewHolder(View mRootView) {
        super(mRootView);
        initView(mRootView);
    }

    private void initView(View mRootView) {
        tvTitle = mRootView.findViewById(R.id.tvTitle);
    }

    public void onBindDataUpdate(String title) {
        tvTitle.setText(title);
    }
}
