// Stand-in for Facebook AccountKit's login screen: takes a phone number and returns an AccountKitLoginResult
// whose authorization code is "code-" + that number (spaces removed); back returns a cancelled result.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AccountKitConfiguration config = getIntent().getParcelableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        BaseUIManager ui = config == null ? null : config.uiManager;
        if (ui != null && ui.getThemeId() != 0) setTheme(ui.getThemeId());
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout header = new FrameLayout(this);
        header.setId(View.generateViewId());
        root.addView(header);
        EditText phone = new EditText(this);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint("Phone number, e.g. +15551234567");
        root.addView(phone);
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(v -> {
            // Next returns the code at once with no text-message check, where AccountKit verifies
            // the number first; an empty number is ignored.
            String number = phone.getText().toString().replaceAll("\\s", "");
            if (!number.isEmpty()) finish(new AccountKitLoginResult("code-" + number), RESULT_OK);
        });
        root.addView(next);
        setContentView(root);
        Fragment headerFragment = ui == null ? null : ui.getHeaderFragment(LoginFlowState.PHONE_NUMBER_INPUT);
        if (headerFragment != null && savedInstanceState == null)
            getFragmentManager().beginTransaction().add(header.getId(), headerFragment).commit();
    }

    @Override
    public void onBackPressed() {
        finish(new AccountKitLoginResult(null), RESULT_CANCELED);
    }

    private void finish(AccountKitLoginResult result, int resultCode) {
        setResult(resultCode, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
        finish();
    }
}
