/*
 * Shows a dialog with no title bar and two text actions: one opens the credit screen and the other
 * only closes the dialog. After the layout is inflated, onViewCreated looks up both text views and
 * registers the fragment itself as their click listener, so onClick picks the action by view id.
 * Both actions end by dismissing the dialog.
 */
package com.norrador.ggtalk.call.view.dialogfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.creditdetails.view.activity.CreditActivity;
import com.norrador.ggtalk.landing.activity.LandingActivity;

public class NoCreditToCallDialogFragment extends  DialogFragment implements View.OnClickListener {

    private TextView tv_earn_credit, tv_ok;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, or the no-title style and
        // the CreditTransferDialogStyle theme are not applied.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CreditTransferDialogStyle);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view into its
        // dialog itself.
        return inflater.inflate(R.layout.fragment_no_credit_to_call, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initListener, because the listeners are set on the fields it
        // fills. Reversing the two calls would throw a NullPointerException.
        initView(view);
        initListener();
    }

    private void initListener() {
        tv_earn_credit.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

    }

    private void initView(View view) {
        tv_earn_credit = view.findViewById(R.id.tv_earn_credit);
        tv_ok = view.findViewById(R.id.tv_ok);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_earn_credit:
                // A LandingActivity host switches to its credit page itself instead of stacking a
                // new activity. Any other host starts CreditActivity.
                if (getActivity() instanceof LandingActivity) {
                    ((LandingActivity)getActivity()).goToCreditPage();
                }
                else {
                    Intent intent = new Intent(getActivity(), CreditActivity.class);
                    startActivity(intent);
                }
                // The dialog is dismissed after navigating so that it is gone when the user comes
                // back.
                dismiss();
                break;
            case R.id.tv_ok:
                dismiss();
                break;
        }

    }
}
