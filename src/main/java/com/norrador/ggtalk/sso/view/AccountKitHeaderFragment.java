/*
 * Supplies the header view for the Account Kit login screen by inflating a fixed layout;
 * MyAccountKitUIManager creates it for the phone-number input step.
 */
package com.norrador.ggtalk.sso.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;

@SuppressLint("ValidFragment")
public class AccountKitHeaderFragment extends Fragment {

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_kit_header, container, false);
    }
}
