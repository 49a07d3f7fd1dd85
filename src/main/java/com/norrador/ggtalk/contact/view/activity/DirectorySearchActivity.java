/*
 * Searches a user directory for the trimmed text typed or pasted into the search field and shows
 * the match. The search request goes to DirectorySearchPresenter, and the outcome comes back
 * through the DirectorySearchPresenterListener callbacks implemented here. Four panels (initial
 * view, result container, no-item layout, no-internet layout) are switched by visibility after
 * each outcome. The found Profile is kept in mProfile, and mSearchedText keeps the query, which
 * picks the label shown under the name. Adding a contact needs WRITE_CONTACTS; a return from app
 * settings posts a permission-granted event, and a ContactInsertBus handler updates the add
 * button.
 */
package com.norrador.ggtalk.contact.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.contact.busmodel.ContactAccessPermissionGrantedEvent;
import com.norrador.ggtalk.contact.busmodel.ContactInsertBus;
import com.norrador.ggtalk.contact.callback.DirectorySearchPresenterListener;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.contact.presenter.DirectorySearchPresenter;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.customview.CutCopyPasteEditText;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DirectorySearchActivity extends BaseActivity implements TextWatcher, CutCopyPasteEditText.OnCutCopyPasteListener,
        TextView.OnEditorActionListener, DirectorySearchPresenterListener, View.OnClickListener {
    private DirectorySearchPresenter directorySearchPresenter;
    /**
     * Last query sent to the presenter, stored trimmed; setProfileData compares it with the talk
     * id and email to choose the label. It stays null until the first search.
     */
    private String mSearchedText;
    /**
     * Null until a search succeeds; the add-contact click checks for null before using it.
     */
    private Profile mProfile;
    /**
     * Set when the user taps the snackbar's Settings action, and read and cleared by onResume, so
     * the permission check runs only on the return from settings.
     */
    private boolean isCheckingContactPermission;

    // UI elements
    private Toolbar toolbar;
    private ImageView ivBack, ivClose, ivAddContact, ivEmpty;
    private CutCopyPasteEditText edtSearch;
    private TextView tvName, tvLabel, tvEmptyTitle, tvEmptyBody;
    private Button btnTrAgain;
    private CircleImageView ivProfilePic;
    private LinearLayout llContainer, llInitialView, rlProfile;
    /**
     * With llContainer and llInitialView, these form the four panels swapped by visibility;
     * INVISIBLE rather than GONE keeps their layout space reserved.
     */
    private View layoutNoItem, viewNoInternet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_search);

        // Views must be found before listeners are attached to them, and the presenter comes last,
        // so no callback can reach views that are still null.
        initView();
        initListeners();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches this activity so that late presenter callbacks no longer touch its destroyed
        // views.
        directorySearchPresenter.setPresenterListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isCheckingContactPermission) {
            // Cleared before the check so that later resumes do not post the event again.
            isCheckingContactPermission = false;

            if (Utils.hasContactPermission())
                EventBus.getDefault().post(new ContactAccessPermissionGrantedEvent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Utils.hideKeyboard(this);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        ivBack = findViewById(R.id.iv_back);
        ivClose = findViewById(R.id.iv_close);
        edtSearch = findViewById(R.id.edt_search);
        tvName = findViewById(R.id.tv_name);
        tvLabel = findViewById(R.id.tv_label);
        ivAddContact = findViewById(R.id.iv_add_contact);
        ivProfilePic = findViewById(R.id.iv_profile_pic);
        llContainer = findViewById(R.id.ll_container);
        llInitialView = findViewById(R.id.ll_initial_view);
        rlProfile = findViewById(R.id.rl_profile);
        layoutNoItem = findViewById(R.id.layout_no_item);
        tvEmptyTitle = findViewById(R.id.tvTitle);
        tvEmptyBody = findViewById(R.id.tvBody);
        viewNoInternet = findViewById(R.id.layout_no_internet);
        btnTrAgain = findViewById(R.id.btn_try_again);
        ivEmpty = findViewById(R.id.image);

        // The shared empty-state layout gets the no-contact image here; onDirectorySearchFailed
        // fills in only its texts.
        ivEmpty.setImageResource(R.drawable.no_contact);

        setSupportActionBar(toolbar);

        // Uses reflection to set TextView's private mCursorDrawableRes to the custom cursor
        // drawable; if the field cannot be reached, the exception is printed and the default
        // cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(edtSearch, R.drawable.cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivAddContact.setOnClickListener(this);
        rlProfile.setOnClickListener(this);
        btnTrAgain.setOnClickListener(this);
        edtSearch.addTextChangedListener(this);
        edtSearch.setOnEditorActionListener(this);
        edtSearch.setOnCutCopyPasteListener(this);
    }

    private void initPresenter() {
        directorySearchPresenter = new DirectorySearchPresenter();
        directorySearchPresenter.setPresenterListener(this);
    }

    /**
     * Requires mProfile to be set. A name of only spaces, such as "  ", passes the first isEmpty
     * check but fails the trimmed one, so the name view is hidden.
     */
    private void setProfileData() {
        if (!TextUtils.isEmpty(mProfile.getFullName()) && !TextUtils.isEmpty(mProfile.getFullName().trim())) {
            tvName.setText(mProfile.getFullName());
            tvName.setVisibility(View.VISIBLE);
        }
        else
            tvName.setVisibility(View.GONE);

        // The thumbnail is preferred over the full picture; the placeholder is passed to the
        // loader, or set directly when neither URL exists.
        if (!TextUtils.isEmpty(mProfile.getProfilePictureThumb())) {
            Utils.setImageFromUrl(ivProfilePic, mProfile.getProfilePictureThumb(), R.drawable.placeholder_contact_with_background, true);
        }
        else if (!TextUtils.isEmpty(mProfile.getProfilePicture())) {
            Utils.setImageFromUrl(ivProfilePic, mProfile.getProfilePicture(), R.drawable.placeholder_contact_with_background, true);
        }
        else {
            ivProfilePic.setImageResource(R.drawable.placeholder_contact_with_background);
        }

        // The label shows which identifier matched the query. A query "1024" with talk id 1024
        // gives the user-id label; an exact, case-sensitive email match gives the email label.
        // Anything else is treated as a phone number and gets a "+" prefix when missing, so
        // "12345" becomes "+12345"; this branch calls getPhone without a null check.
        if (TextUtils.equals(mSearchedText, String.valueOf(mProfile.getTalkId())))
            tvLabel.setText(String.format(getString(R.string.text_search_user_id), mProfile.getTalkId()));
        else if (!TextUtils.isEmpty(mProfile.getEmail()) && TextUtils.equals(mSearchedText, mProfile.getEmail()))
            tvLabel.setText(String.format(getString(R.string.text_search_email), mProfile.getEmail()));
        else
            tvLabel.setText(String.format(getString(R.string.text_search_mobile), mProfile.getPhone().startsWith("+") ? mProfile.getPhone() : "+" + mProfile.getPhone()));

        setAddContactButton();

        // A successful result shows only the result container.
        viewNoInternet.setVisibility(View.INVISIBLE);
        layoutNoItem.setVisibility(View.INVISIBLE);
        llInitialView.setVisibility(View.INVISIBLE);
        llContainer.setVisibility(View.VISIBLE);
    }

    private void setAddContactButton() {
        // An existing contact gets the added icon and a disabled button, so it cannot be inserted
        // twice.
        if (mProfile.isContact()) {
            ivAddContact.setImageResource(R.drawable.ic_added_icon);
            ivAddContact.setEnabled(false);
        }
        else {
            ivAddContact.setImageResource(R.drawable.ic_add_contact_icon_primary);
            ivAddContact.setEnabled(true);
        }
    }

    private boolean hasContactWritePermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The action opens this app's details page in system settings, where the user can grant the
     * permission by hand; the flag makes onResume recheck it.
     */
    private void showContactPermissionSettingsSnackbar(String message) {
        final DirectorySearchActivity activity = this;

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.msg_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCheckingContactPermission = true;

                        activity.startActivity(new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        snackbar.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while the field holds at least one character.
        if (s.length() > 0)
            ivClose.setVisibility(View.VISIBLE);
        else
            ivClose.setVisibility(View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed. It returns true even for blank input, so the
        // keyboard action is handled without starting a search; other actions return false and
        // keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
                mSearchedText = edtSearch.getText().toString().trim();
                directorySearchPresenter.searchOnDirectory(mSearchedText);
            }

            return true;
        }

        return false;
    }

    @Override
    public void handleNoInternetConnection() {
        // The guard skips hiding the panels again when the no-internet view is already up.
        if (viewNoInternet.getVisibility() != View.VISIBLE) {
            layoutNoItem.setVisibility(View.INVISIBLE);
            llInitialView.setVisibility(View.INVISIBLE);
            llContainer.setVisibility(View.INVISIBLE);
            viewNoInternet.setVisibility(View.VISIBLE);
        }

        // Re-enables the button that the try-again click disabled.
        btnTrAgain.setEnabled(true);
    }

    @Override
    public void handleSSlHandshakeException() {
        // An SSL handshake failure shows a date and time settings alert.
        Utils.showDateTimeSettingsAlert(this);
    }

    @Override
    public void handleAuthenticationFailed() {
        // A failed authentication logs the user out.
        LogoutHandler logoutHandler = new LogoutHandler(this);
        logoutHandler.makeLogout();
    }

    @Override
    public void onDirectorySearchSuccess(Profile profile) {
        // The contact flag is worked out from the local contacts table by profile id before
        // display, so the add button reflects what is already stored.
        profile.setContact(ContactsTableHandler.getInstance().isContactExistsByProfileId(profile.getProfileId()));
        mProfile = profile;
        setProfileData();
    }

    @Override
    public void onDirectorySearchFailed(String errorMessage) {
        // Reuses the empty-state layout with no-contact texts and hides the other three panels.
        tvEmptyTitle.setText(getString(R.string.text_no_contact_found));
        tvEmptyBody.setText(getString(R.string.text_directory_search_subtitle));
        viewNoInternet.setVisibility(View.INVISIBLE);
        llContainer.setVisibility(View.INVISIBLE);
        llInitialView.setVisibility(View.INVISIBLE);
        layoutNoItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectedToInternet() {
        // Acts only if the no-internet panel was showing. It re-runs the search for the current
        // field text, or goes back to the initial view if the field is blank.
        if (viewNoInternet.getVisibility() == View.VISIBLE) { // when internet was off
            if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
                mSearchedText = edtSearch.getText().toString().trim();
                directorySearchPresenter.searchOnDirectory(mSearchedText);
            } else {
                viewNoInternet.setVisibility(View.INVISIBLE);
                layoutNoItem.setVisibility(View.INVISIBLE);
                llContainer.setVisibility(View.INVISIBLE);
                llInitialView.setVisibility(View.VISIBLE);
            }
        }

        btnTrAgain.setEnabled(true);
    }

    /**
     * Subscriber methods can run on the posting thread, so the UI update is posted with
     * runOnUiThread. An insert counts only when its talk id matches the profile on screen.
     */
    @Subscribe
    public void newContactInsertBus(final ContactInsertBus contactInsertBus) {
        final DirectorySearchActivity activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProfile != null && mProfile.getTalkId() == contactInsertBus.profile.getTalkId()) {
                    mProfile.setContact(true);
                    activity.setAddContactButton();
                }
            }
        });
    }

    @Override
    public void onCut() {
        Log.d("event detected", "onCut");
    }

    @Override
    public void onCopy() {
        Log.d("event detected", "onCopy");
    }

    @Override
    public void onPaste() {
        Log.d("event detected", "onPaste");

        // A paste starts an immediate search with the whole trimmed field text, not only the
        // pasted part.
        if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
            mSearchedText = edtSearch.getText().toString().trim();
            directorySearchPresenter.searchOnDirectory(mSearchedText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // When a keyboard is open, the first back tap only hides it; the activity closes
                // only when hideKeyboard reports that nothing was hidden.
                if (!Utils.hideKeyboard(this)) {
                    onBackPressed();
                }
                break;
            case R.id.iv_close:
                // Clearing the text fires onTextChanged, which hides this button; the current
                // result panel stays as it is.
                edtSearch.setText("");
                break;
            case R.id.iv_add_contact:
                if (mProfile != null) {
                    if (hasContactWritePermission()) {
                        directorySearchPresenter.insertContactToPhonebook(mProfile);
                    }
                    else {
                        // No runtime permission request is made here. When a rationale is due, a
                        // snackbar points to settings; otherwise only a denial toast appears.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                            showContactPermissionSettingsSnackbar(getResources().getString(R.string.msg_permission_contact));
                        }
                        else {
                            Utils.showShortToast(getApplicationContext(), getString(R.string.msg_contact_permission_denied));
                        }
                    }
                }
                break;
            case R.id.btn_try_again:
                // Disabled to block repeated taps until a network callback enables it again.
                btnTrAgain.setEnabled(false);
                directorySearchPresenter.handleTryAgain();
                break;
            case R.id.rl_profile:
                Intent intent = new Intent(this, DirectorySearchDetailsActivity.class);
                // The details screen reads the profile under the key "profile"; the value is
                // mProfile as it stands.
                intent.putExtra("profile", mProfile);
                startActivity(intent);
                break;
        }
    }
}
