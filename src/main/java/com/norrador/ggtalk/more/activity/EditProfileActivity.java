/*
 * Lets the user edit their own profile and save it through EditProfilePresenter, which answers
 * through the callbacks of GetProfileEditViewInterface. A picked image passes through two tasks in
 * turn: BitmapFileCreatorTask makes a file, then GenerateFileAsyntask produces the file to send.
 * onFileSuccess then asks for a token check with ACTION_UPLOAD_FILE, postMedia uploads the file,
 * and onMediaFileSuccess swaps in the new URLs. Saving runs validate; onValidInputs then asks for
 * a token check with ACTION_EDIT_PROFILE, and onValidAccessToken, which branches on the action,
 * sends the form. The fields mDob, mFile, mImageUrl and mImageThumbUrl carry state between these
 * callbacks, so each must be set before the callback that reads it.
 */
package com.norrador.ggtalk.more.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.more.busmodel.ProfileEditBus;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.more.implementation.GetEditProfileImplementation;
import com.norrador.ggtalk.more.implementation.GetFileImplementation;
import com.norrador.ggtalk.more.interfaces.GetProfileEditViewInterface;
import com.norrador.ggtalk.more.presenter.EditProfilePresenter;
import com.norrador.ggtalk.more.task.BitmapFileCreatorTask;
import com.norrador.ggtalk.more.task.GenerateFileAsyntask;
import com.norrador.ggtalk.more.utils.Constant;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.LogoutHandler;
import com.norrador.ggtalk.utility.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the own profile passed as the "profile" extra: names, email, birthday, gender and
 * picture. A picked picture is turned into a file, scaled, and uploaded before the save; a saved
 * profile is posted as ProfileEditBus.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener, GetProfileEditViewInterface,
        BitmapFileCreatorTask.FileCreationListener, GenerateFileAsyntask.OnAsyncResult {

    /**
     * Request code that ties the picker result in onActivityResult to the tap on the profile
     * image.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private ImageView mIvProfile;
    private EditText mEtFirstName, mEtLastName, mEtEmail;
    private TextView mTvBirthday;
    private Spinner mSpGender;
    private ProgressBar mProgressBar;
    private EditProfilePresenter mEditProfilePresenter;
    /**
     * mDob holds the birthday as year-month-day joined by dashes, the form onDateSet writes and
     * showDatePicker parses. The two URLs start as the profile's own pictures, so a save without a
     * new image keeps them, and change only after an upload succeeds.
     */
    private String mDob, mImageUrl, mImageThumbUrl;
    /**
     * The file last produced by GenerateFileAsyntask; set in onFileSuccess and read by the upload
     * branch of onValidAccessToken.
     */
    private File mFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.more_edit_profile));
        }

        mIvProfile = findViewById(R.id.civ_profile_image);
        mEtFirstName = findViewById(R.id.edit_first_name);
        mEtLastName = findViewById(R.id.edit_last_name);
        mEtEmail = findViewById(R.id.edit_email);
        mTvBirthday = findViewById(R.id.text_birthday);
        mSpGender = findViewById(R.id.spinner_gender);
        mProgressBar = findViewById(R.id.progress_bar);
        mIvProfile.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Item 0 is the hint that validate rejects; items 1-3 are the genders of Utils.getGenderValue(0-2).
        mSpGender.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{
                getString(R.string.msg_select_gender), getString(R.string.msg_male), getString(R.string.msg_female), getString(R.string.msg_other)}));

        mEditProfilePresenter = new EditProfilePresenter(this, this, new GetFileImplementation(), new GetEditProfileImplementation());
        bindProfile((Data) getIntent().getSerializableExtra("profile"));
    }

    /**
     * Fills the form from the passed profile; a null profile leaves every field empty and both
     * URLs null. Birthday and gender are set only when the profile has a valid string for them, so
     * otherwise the spinner stays on the hint at position 0.
     */
    private void bindProfile(Data profile) {
        if (profile == null) {
            return;
        }
        mEtFirstName.setText(profile.getFirst_name());
        mEtLastName.setText(profile.getLast_name());
        mEtEmail.setText(profile.getEmail());
        mImageUrl = profile.getProfile_picture();
        mImageThumbUrl = profile.getProfile_picture_thumb();
        Utils.setProfileImage(mIvProfile, mImageUrl, R.drawable.ic_avatar_placeholder_icon, 0);
        if (Utils.isValidString(profile.getDob())) {
            mDob = profile.getDob();
            mTvBirthday.setText(Utils.generatedDate(this, mDob));
        }
        if (Utils.isValidString(profile.getGender())) {
            // The hint takes spinner position 0, so a gender index is shifted up by one: index 0
            // selects position 1. onValidAccessToken undoes the shift with position - 1.
            mSpGender.setSelection(Utils.getGenderIndex(profile.getGender()) + 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEditProfilePresenter.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_profile_image:
                // Asks any app that can supply content for an image; the result comes back in
                // onActivityResult under REQUEST_PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
                break;
            case R.id.text_birthday:
                showDatePicker();
                break;
            case R.id.btn_save:
                // Only validates here; the save itself starts from onValidInputs once every field
                // passes. Gender goes in as the spinner's displayed text, so the hint at position
                // 0 reaches validate as its own label.
                mEditProfilePresenter.validate(text(mEtFirstName), text(mEtLastName), text(mEtEmail), mDob,
                        mSpGender.getSelectedItem().toString());
                break;
        }
    }

    /**
     * Trimmed text of a field, so surrounding spaces neither pass validation nor reach the server.
     */
    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Opens a date picker whose last selectable date is AGE_VALIDATE years before today. It starts
     * on the stored birthday, or on that latest date when none is set.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -Constant.AGE_VALIDATE);
        if (Utils.isValidString(mDob)) {
            // Calendar months count from 0, so "1990-05-17" becomes set(1990, 4, 17). mDob must
            // hold three dash-separated numbers for this to parse.
            String[] parts = mDob.split("-");
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } else {
            // With no birthday yet, the picker opens on the latest allowed date.
            calendar = latest;
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is 0-based too, so year 1990, month 4, day 7 is stored as
                // "1990-05-07". Locale.US keeps the digits ASCII whatever the device language is.
                mDob = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                mTvBirthday.setText(Utils.generatedDate(EditProfileActivity.this, mDob));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Caps the selectable dates, so a birthday younger than AGE_VALIDATE years cannot be
        // chosen.
        dialog.getDatePicker().setMaxDate(latest.getTimeInMillis());
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Goes on only for a successful pick that carries a content Uri; a cancelled pick does
        // nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            BitmapFileCreatorTask task = new BitmapFileCreatorTask(this, data.getData());
            task.setFileCreationListener(this);
            task.execute();
        }
    }

    @Override
    public void onFileCreated(File file) {
        // Second step: the created file goes to GenerateFileAsyntask, whose result returns in
        // onFileSuccess or onFileFail.
        GenerateFileAsyntask task = new GenerateFileAsyntask(this, null, file);
        task.setmOnAsyncResult(this);
        task.execute();
    }

    /**
     * This and onDisplayProgressBar both drive the same progress bar for the two file tasks.
     */
    @Override
    public void onShowProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDisplayProgressBar(boolean display) {
        mProgressBar.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFileSuccess(File file) {
        // Stored before the token check because the upload branch of onValidAccessToken reads
        // mFile.
        mFile = file;
        mEditProfilePresenter.isValidToken(Constant.ACTION_UPLOAD_FILE);
    }

    @Override
    public void onFileFail(String errMessage) {
        Utils.showShortToast(this, errMessage);
    }

    @Override
    public void onNoInternet(String action) {
        Utils.showShortToast(this, getString(R.string.msg_no_internet));
    }

    @Override
    public void onConnectedToInternet() {
    }

    @Override
    public void onShowProgress(String message) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onValidAccessToken(String action) {
        // The string saved under pk4 is sent as the token for both requests.
        String token = PrefManager.getSharePref().getAString("pk4", null);
        if (Constant.ACTION_UPLOAD_FILE.equals(action)) {
            mEditProfilePresenter.postMedia(token, mFile.getAbsolutePath());
        } else if (Constant.ACTION_EDIT_PROFILE.equals(action)) {
            // The full name joins first and last name, then trims, so an empty last name gives
            // "Ann" rather than "Ann ". Spinner position 2 maps to getGenderValue(1), undoing the
            // hint offset. The string stored under pk6 goes as the second argument.
            String first = text(mEtFirstName), last = text(mEtLastName);
            mEditProfilePresenter.editProfile(token, PrefManager.getSharePref().getAString("pk6", null), (first + " " + last).trim(),
                    first, last, text(mEtEmail), Utils.getGenderValue(mSpGender.getSelectedItemPosition() - 1), mDob,
                    mImageUrl, mImageThumbUrl);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A failed token check ends the session through LogoutHandler.
        new LogoutHandler(this).makeLogout();
    }

    @Override
    public void onAuthenticationError() {
        Utils.showShortToast(this, getString(R.string.error_something_wrong));
    }

    @Override
    public void onSSlHandshakeException() {
        Utils.showDateTimeSettingsAlert(this);
    }

    @Override
    public void onInvalidFirstName(String message) {
        mEtFirstName.setError(message);
    }

    @Override
    public void onInvalidLastName(String message) {
        mEtLastName.setError(message);
    }

    @Override
    public void onInvalidEmailAddress(String message) {
        mEtEmail.setError(message);
    }

    @Override
    public void onInvalidGender(String message) {
        Utils.showShortToast(this, message);
    }

    @Override
    public void onValidInputs() {
        // Validation passed; the save waits for a token check and continues in onValidAccessToken
        // with ACTION_EDIT_PROFILE.
        mEditProfilePresenter.isValidToken(Constant.ACTION_EDIT_PROFILE);
    }

    @Override
    public void onMediaFileError(String message) {
        Utils.showShortToast(this, message);
    }

    @Override
    public void onMediaFileSuccess(com.norrador.ggtalk.more.entity.file.Data data) {
        // large becomes the picture and medium the thumbnail. The new URLs reach the profile only
        // on the next save.
        mImageUrl = data.getLarge();
        mImageThumbUrl = data.getMedium();
        Utils.setProfileImage(mIvProfile, mImageUrl, R.drawable.ic_avatar_placeholder_icon, 0);
    }

    @Override
    public void onInvalidProfileId() {
        Utils.showShortToast(this, getString(R.string.err_invalid_profile_id));
    }

    @Override
    public void onUpdateProfileError(String message) {
        Utils.showShortToast(this, message);
    }

    @Override
    public void onUpdateProfileSuccess(Data data) {
        // The preferences are written before the event is posted, so a subscriber that reads them
        // already sees the new full name and picture URLs under p13, p14 and p15.
        PrefManager.getSharePref().saveAnObject("profile", data);
        PrefManager.getSharePref().saveAString("p13", data.getFull_name());
        PrefManager.getSharePref().saveAString("p14", data.getProfile_picture());
        PrefManager.getSharePref().saveAString("p15", data.getProfile_picture_thumb());
        ProfileEditBus profileEditBus = new ProfileEditBus();
        profileEditBus.setProfile(data);
        EventBus.getDefault().post(profileEditBus);
        finish();
    }
}
