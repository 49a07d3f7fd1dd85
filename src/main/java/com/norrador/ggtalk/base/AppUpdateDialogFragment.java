/*
 * Dialog fragment that offers an app update through two buttons; it is styled in onCreateDialog
 * and inflated from dialog_app_update. The update button opens the store URL from AppConfig,
 * falling back to a fixed listing when that URL is empty, and then dismisses. The close button
 * dismisses normally, but when AppConfig.IS_FORCE_UPDATE_NEEDED is set and a host activity exists,
 * it finishes every activity in App's activity stack instead.
 */
package com.norrador.ggtalk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.utility.AppConfig;

import java.util.Stack;

public class AppUpdateDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG_FRAGMENT = "app_update_dialog";

    @Override
    public void updateUI() {

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle has to run before super.onCreateDialog builds the dialog, because the style is
        // applied at that point.
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle_SuccessOrFailure);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_update, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_no_thanks).setOnClickListener(this);
        view.findViewById(R.id.btn_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_no_thanks:
                // close button is clicked
                // on forced update finish all activities, otherwise just close the popup
                if (AppConfig.IS_FORCE_UPDATE_NEEDED && getActivity() != null) {
                    // Iterating the live stack is possible because finish does not remove entries
                    // right away; removal happens later in onActivityDestroyed.
                    Stack<Activity> activityStack = App.getInstance().getActivityStack();
                    for(Activity activity : activityStack){
                        activity.finish();
                    }
                }else{
                    // dismissAllowingStateLoss avoids an exception if the click arrives after the
                    // host has saved its state.
                    dismissAllowingStateLoss();
                }
                break;
            case R.id.btn_update:
                // Opens the store before dismissing the dialog.
                redirectPlayStore();
                dismissAllowingStateLoss();
                break;

        }
    }

    /**
     * Uses AppConfig.APP_STORE_URL unless it is empty, in which case the fixed listing URL is
     * used; NEW_TASK is added to the intent.
     */
    public void redirectPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextUtils.isEmpty(AppConfig.APP_STORE_URL)? "https://play.google.com/store/apps/details?id=com.norrador.ggfone":AppConfig.APP_STORE_URL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
