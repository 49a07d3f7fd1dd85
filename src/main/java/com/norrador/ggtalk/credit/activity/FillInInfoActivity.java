/*
 * Shows a profile form (name, email, birthday, gender), filled from the cached "profile" object
 * or, when nothing is cached, from a profile fetch that then fills the cache. Each field change
 * goes through validate, which shows or hides that field's check image and then calls
 * checkBtnState. checkBtnState enables the claim button only when all four checks are visible,
 * then calls changeProgress to rebuild the percentage from the same four images. The visibility of
 * those images is therefore the shared state behind both the button and the progress bar. Pressing
 * the enabled button sends the edit-profile request, caches the returned profile, gets a preflight
 * token from CreditPresenter and uses it to claim coins under "profile_gift".
 */
package com.norrador.ggtalk.credit.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.credit.callback.GGCoinListener;
import com.norrador.ggtalk.credit.model.GGCoin;
import com.norrador.ggtalk.creditdetails.listeners.TokenReceivedListener;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.more.entity.profile.Errors;
import com.norrador.ggtalk.more.implementation.GetEditProfileImplementation;
import com.norrador.ggtalk.more.implementation.GetProfileImplementation;
import com.norrador.ggtalk.more.interfaces.EditProfileInterface;
import com.norrador.ggtalk.more.interfaces.GetProfileInterface;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FillInInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FillInInfoActivity";

    private Button btnClaimRewards;
    /**
     * Only read in init. As an int field it starts at 0, so the bar first shows 0 and the title "0
     * % Complete" until changeProgress runs.
     */
    private int progress;
    private ProgressBar progressBar;
    private TextView tvProgressTitle;
    /**
     * The visibility of these four images is the only completion state. checkBtnState and
     * changeProgress read it, and validate writes it.
     */
    private ImageView nameCheck, emailCheck, birthdayCheck, genderCheck;
    private EditText mEtFirstName, mEtEmail, mEtBirthday;
    private Context mContext;
    private Spinner mSpGender;
    private Toolbar mToolbar;
    /**
     * Set only by dateSetListener. While it is unset, updateProfile sends the cached profile's dob
     * instead.
     */
    private String mDob;
    private ProgressDialog dialog;
    /**
     * Holds the cached or fetched profile. updateProfile reads its dob and picture fields.
     */
    private Data profileData;
    /**
     * Passed as the content-type argument of every editProfile call.
     */
    private final static String CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Each flag is 0 or 1 for one field, and changeProgress sums them.
     */
    private int nameProgress, emailProgress, birthProgress, genderProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before the adapter and listener setup because both use the views it finds.
        // getProfileData runs last, after the TextWatcher is attached, so prefilled text also
        // updates the checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_in_info);
        setToolbar();
        init();
        addSpinnerAdapter();
        addListener();
        getProfileData();
    }

    private void setToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_icon);
            getSupportActionBar().setTitle(getString(R.string.msg_edit_profile));
        }
        // The close icon in the toolbar behaves like the back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void init() {
        mContext = this;
        mEtFirstName = findViewById(R.id.edit_first_name);
        mEtEmail = findViewById(R.id.edit_email);
        mEtBirthday = findViewById(R.id.edit_birthday);
        mSpGender = findViewById(R.id.spinner_gender);
        btnClaimRewards = findViewById(R.id.btn_claim_reward);
        nameCheck = findViewById(R.id.name_check);
        emailCheck = findViewById(R.id.mail_check);
        birthdayCheck = findViewById(R.id.birthday_check);
        genderCheck = findViewById(R.id.gender_check);
        progressBar = findViewById(R.id.progress);
        progressBar.setProgress(progress);
        tvProgressTitle = findViewById(R.id.progress_title);
        tvProgressTitle.setText(progress + " % Complete");

        // One dialog is shared by updateProfile and getGGCoin. Every callback path in those
        // methods dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading..");
        dialog.setCancelable(true);
    }

    private void addSpinnerAdapter() {

        // The gender entries are copied into an ArrayList, and entry 0 acts as a prompt. That is
        // why displayData adds 1 to the gender index and updateProfile subtracts 1 from the
        // position.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gender)))) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {


                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(ContextCompat.getColor(mContext, R.color.black_87_opacity));
                }
                // getDimension returns pixels, and dividing by density turns them back into a dp
                // count that is then used as raw pixels. For example, an 18dp resource on a
                // density-2.0 screen gives 36 / 2 = 18 px of padding.
                int left = (int) (getResources().getDimension(R.dimen.dp18) / getResources().getDisplayMetrics().density);
                int vertical = (int) (getResources().getDimension(R.dimen.dp16) / getResources().getDisplayMetrics().density);
                // The first three dropdown rows get no bottom padding. Later rows get the same
                // padding on top and bottom.
                if (position == 0 || position == 1 || position == 2) {
                    tv.setPadding(left, vertical, 0, 0);

                } else {
                    tv.setPadding(left, vertical, 0, vertical);
                }
                return view;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);
                // Only the left padding of the closed spinner view is changed. The other sides
                // keep the layout's values.
                int left = (int) (getResources().getDimension(R.dimen.dp6) / getResources().getDisplayMetrics().density);
                mView.setPadding(left, mView.getPaddingTop(), mView.getPaddingRight(), mView.getPaddingBottom());
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false for position 0 keeps the prompt row from being picked in the
                // dropdown.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        adapter.setDropDownViewResource(R.layout.item_spinner);
        mSpGender.setAdapter(adapter);
        mSpGender.setOnItemSelectedListener(mOnItemSelectedListener);

    }

    private void addListener() {
        btnClaimRewards.setOnClickListener(this);
        mEtBirthday.setOnClickListener(this);
        mEtFirstName.addTextChangedListener(mAddTextChangedListener);
        mEtEmail.addTextChangedListener(mAddTextChangedListener);

    }

    private void getProfileData() {

        // The cached profile is used first, and the network is only asked when the cache returns
        // null.
        profileData = PrefManager.getSharePref().getAnObject("profile", Data.class);
        if (profileData != null) {

            displayData(profileData);

        } else {
            GetProfileImplementation implementation = new GetProfileImplementation();
            implementation.getProfile(PrefManager.getSharePref().getAString("pk6", ""), PrefManager.getSharePref().getAString("pk4", ""), new GetProfileInterface.GetProfileListener() {
                @Override
                public void onProfileSuccess(Data data) {

                    profileData = data;
                    displayData(profileData);
                    // The fetched profile is saved after it is displayed, so the next visit skips
                    // the request.
                    PrefManager.getSharePref().saveAnObject("profile", data);

                }

                // On a fetch error nothing is filled, every check stays hidden and the claim
                // button stays disabled.
                @Override
                public void onProfileError(String erroMsg) {


                }
            });
        }


    }

    private void displayData(Data data) {

        if (data != null) {

            Log.e("Profile", data.toString());
            // setText here fires the shared TextWatcher, so a valid name also marks the name check
            // without an explicit validate call.
            if (Utils.isValidString(data.getFull_name()))
                mEtFirstName.setText(data.getFull_name());
            // An email is only prefilled when Utils.isValidEmail accepts it. Otherwise the field
            // stays empty and its check stays hidden.
            if (Utils.isValidEmail(data.getEmail()))
                mEtEmail.setText(data.getEmail());

            // The birthday field has no TextWatcher, so its check is validated directly against
            // the raw dob string rather than the formatted text.
            if (Utils.isValidString(data.getDob())) {
                mEtBirthday.setText(Utils.generatedDate(mContext, data.getDob()));
                validate(data.getDob(), birthdayCheck);
            }

            // The +1 skips the prompt at position 0. The spinner's selection listener then
            // validates the chosen item.
            if (Utils.isValidString(data.getGender()))
                mSpGender.setSelection(Utils.getGenderIndex(data.getGender()) + 1);

        }


    }

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
            String item = (String) parent.getItemAtPosition(position);
            Log.e(TAG, "_log : spinner_select : " + item);
            // Choosing the prompt entry leaves the gender check exactly as it was, neither shown
            // nor hidden.
            if (!item.equalsIgnoreCase(mContext.getString(R.string.msg_select_gender)))
                validate(item, genderCheck);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    private TextWatcher mAddTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // One watcher serves both fields. It tells them apart by comparing the Editable
            // reference with each field's own Editable.
            if (s == mEtFirstName.getEditableText()) {
                Log.e(TAG, "_log : mEtFirstName : afterTextChanged : " + mEtFirstName.getText().toString());
                // The text is trimmed first, so a name made only of spaces hides the check.
                validate(s.toString().trim(), nameCheck);

            } else if (s == mEtEmail.getEditableText()) {
                Log.e(TAG, "_log : mEtEmail : afterTextChanged : " + mEtEmail.getText().toString());
                // Only a valid email reaches validate. For any other text the check is hidden
                // here, and checkBtnState is still called so the button and the bar follow.
                if (Utils.isValidEmail(s.toString().trim())) {
                    validate(s.toString().trim(), emailCheck);
                } else {
                    emailCheck.setVisibility(View.GONE);
                    checkBtnState();
                }

            }

        }
    };

    private void validate(String str, ImageView mImage) {
        // Utils.isValidString alone decides whether the check shows. checkBtnState then runs in
        // both cases, so every field change refreshes the button.
        if (Utils.isValidString(str)) {
            mImage.setVisibility(View.VISIBLE);
        } else {
            mImage.setVisibility(View.GONE);
        }
        checkBtnState();
    }

    private void checkBtnState() {
        // All four checks must be visible. Hiding any one of them disables the button and switches
        // it back to the normal background.
        if (nameCheck.getVisibility() == View.VISIBLE
                && emailCheck.getVisibility() == View.VISIBLE
                && birthdayCheck.getVisibility() == View.VISIBLE
                && genderCheck.getVisibility() == View.VISIBLE) {
            btnClaimRewards.setEnabled(true);
            btnClaimRewards.setBackgroundResource(R.drawable.credit_btn_active_state);
        } else {
            btnClaimRewards.setEnabled(false);
            btnClaimRewards.setBackgroundResource(R.drawable.credit_btn_normal_state);
        }
        // The progress bar is rebuilt after every button update, so the two always agree.
        changeProgress();
    }

    private void changeProgress() {
        if (nameCheck.getVisibility() == View.VISIBLE) {
            nameProgress = 1;
        } else {
            nameProgress = 0;
        }

        if (emailCheck.getVisibility() == View.VISIBLE) {
            emailProgress = 1;
        } else {
            emailProgress = 0;
        }


        if (birthdayCheck.getVisibility() == View.VISIBLE) {
            birthProgress = 1;
        } else {
            birthProgress = 0;
        }


        if (genderCheck.getVisibility() == View.VISIBLE) {
            genderProgress = 1;
        } else {
            genderProgress = 0;
        }

        // each of the four completed fields counts for a quarter
        int per = (nameProgress + emailProgress + birthProgress + genderProgress) * 25;

        // With name and email checked but not birthday or gender, per is (1+1+0+0)*25 = 50, so the
        // title reads "50 % Complete". All four checked gives 100.
        progressBar.setProgress(per);
        tvProgressTitle.setText(per + " % Complete");

    }

    @Override
    public void onClick(View v) {
        // The claim button sends the profile, and a tap on the birthday field opens the date
        // picker.
        switch (v.getId()) {
            case R.id.btn_claim_reward:
                updateProfile();
                break;
            case R.id.edit_birthday:
                showDatePicker();
            default:
        }
    }

    /**
     * The dialog is dismissed when the save or the coin claim ends. Because it is cancelable, the
     * user can also close it.
     */
    private void updateProfile() {
        // The dialog is shown before the request and dismissed in each callback.
        dialog.show();
        String dob;
        // A date picked in this session wins. Otherwise the cached profile's dob is sent
        // unchanged.
        if (Utils.isValidString(mDob))
            dob = mDob.toString().trim();
        else
            dob = profileData.getDob();

        String fullName = mEtFirstName.getText().toString();
        // The name is split on single spaces, so "one two three" sends first "one" and last "two".
        // A single word makes parts[1] throw; the exception is caught, firstName keeps that word
        // and lastName stays "".
        String[] parts = fullName.split(" ");
        String firstName = "";
        String lastName = "";
        try {
            firstName = parts[0];
            lastName = parts[1];
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        GetEditProfileImplementation implementation = new GetEditProfileImplementation();
        // The gender value is taken from position - 1 to undo the prompt offset. The picture
        // fields come from the cached profile, or null when there is none.
        implementation.editProfile(PrefManager.getSharePref().getAString("pk4", ""),
                CONTENT_TYPE,
                PrefManager.getSharePref().getAString("pk6", ""),
                fullName,
                firstName,
                lastName,
                mEtEmail.getText().toString(),
                Utils.getGenderValue(mSpGender.getSelectedItemPosition() - 1),
                dob,
                profileData != null ? profileData.getProfile_picture() : null,
                profileData != null ? profileData.getProfile_picture_thumb() : null,
                new EditProfileInterface.EditProfileListener() {
                    @Override
                    public void onEditProfileSuccess(Data data) {

                        Log.e("EDIT_PROFILE", "Success FillInfo");

                        // The returned profile replaces the cache. A preflight token is then
                        // fetched to claim the coins. With a null token, the dialog is only dismissed.
                        if (data != null) {
                            PrefManager.getSharePref().saveAnObject("profile", data);
                            // The coin claim runs only when a connection is available. Offline,
                            // the profile is already saved, but the dialog closes with a
                            // no-internet toast.
                            if (Utils.isConnectionAvailable(FillInInfoActivity.this)) {
                                CreditPresenter.getInstance().getPreflightToken(new TokenReceivedListener() {
                                    @Override
                                    public void onTokenReceived(String token) {
                                        if (token != null)

                                            getGGCoin(token);
                                        else
                                            dialog.dismiss();
                                    }
                                });
                            } else {
                                dialog.dismiss();
                                Utils.showShortToast(FillInInfoActivity.this, getString(R.string.msg_no_internet));
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onEditProfileError(Errors erroMsg) {
                        dialog.dismiss();
                        if (Utils.isValidString(erroMsg.getAccess())) {
                            Toast.makeText(mContext, erroMsg.getAccess(), Toast.LENGTH_SHORT).show();
                        }

                        if (Utils.isValidString(erroMsg.getFirst_name())) {
                            Toast.makeText(mContext, erroMsg.getFirst_name(), Toast.LENGTH_SHORT).show();
                        }
                        if (Utils.isValidString(erroMsg.getLast_name())) {
                            Toast.makeText(mContext, erroMsg.getLast_name(), Toast.LENGTH_SHORT).show();
                        }
                        if (Utils.isValidString(erroMsg.getProfile_image_url())) {
                            Toast.makeText(mContext, erroMsg.getProfile_image_url(), Toast.LENGTH_SHORT).show();
                        }
                        if (Utils.isValidString(erroMsg.getProfile_image_thumb_url())) {
                            Toast.makeText(mContext, erroMsg.getProfile_image_thumb_url(), Toast.LENGTH_SHORT).show();
                        }
                        if (Utils.isValidString(erroMsg.getGender())) {
                            Toast.makeText(mContext, erroMsg.getGender(), Toast.LENGTH_SHORT).show();
                        }
                        if (Utils.isValidString(erroMsg.getDob())) {
                            Toast.makeText(mContext, erroMsg.getDob(), Toast.LENGTH_SHORT).show();
                        }
                        if (Utils.isValidString(erroMsg.getEmail())) {
                            Toast.makeText(mContext, erroMsg.getEmail(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEditProfileError(String erroMsg) {
                        dialog.dismiss();
                        Toast.makeText(mContext, erroMsg, Toast.LENGTH_SHORT).show();
                    }

                });
    }

    private void getGGCoin(String token) {
        Log.e("EDIT_PROFILE", "Success FillInfo Coin");
        // The claim is sent with the stored "pk6" value, the "profile_gift" label and the
        // preflight token.
        CreditPresenter.getInstance().getGGCoin(PrefManager.getSharePref().getAString("pk6",
                ""), "profile_gift", token, new GGCoinListener() {
            @Override
            public void onUpdateCoin(GGCoin data) {
                // The dialog is dismissed first in both outcomes. A null result leaves the screen
                // open with no message.
                dialog.dismiss();
                if (data != null) {
                    // intValue drops any fraction, and widening to double makes the toast print
                    // ".0". For example, 12 shows as "12.0".
                    double updatePoints = data.getData().getPackagePoint().intValue();
                    showToast("Congrats! Successfully claimed And Got Credits " + updatePoints);
                    // The form closes only after a successful claim.
                    finish();
                }
            }

            @Override
            public void onFailedToUpdateCoin(String message) {
                dialog.dismiss();
                Utils.showLongToast(FillInInfoActivity.this, message);
            }
        });
    }


    private void showDatePicker() {
        // The picker opens on today's date.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, dateSetListener, year, month, day);
        // Capping the picker at the current time keeps future birthdays from being chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();

    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months start at 0, so March arrives as 2 and becomes 3. The string is the
            // year, then the month and the day each passed through Utils.addPrefix, joined with
            // "-".
            mDob = year + "-" + Utils.addPrefix(month + 1) + "-" + Utils.addPrefix(dayOfMonth);
            mEtBirthday.setText(Utils.generatedDate(mContext, mDob));
            // Validated directly, because the birthday field has no TextWatcher.
            validate(mDob, birthdayCheck);
        }

    };

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    private void checkValidation() {
        // Checks the email, then the picked date, then the gender value, in that order. Each check
        // is made visible as it passes, and a toast appears at the first failure. Unlike validate,
        // it never calls checkBtnState, so the button and the bar are not refreshed.
        String email = mEtEmail.getText().toString().trim();
        String gender = Utils.getGenderValue(mSpGender.getSelectedItemPosition());

        if (Utils.isValidEmail(email)) {
            emailCheck.setVisibility(View.VISIBLE);
            if (Utils.isValidString(mDob)) {
                birthdayCheck.setVisibility(View.VISIBLE);
                if (Utils.isValidString(gender)) {

                    genderCheck.setVisibility(View.VISIBLE);
                    if (gender.equalsIgnoreCase(mContext.getString(R.string.msg_select_gender))) {
                        showToast(mContext.getString(R.string.msg_select_gender));
                    }
                } else {
                    showToast(mContext.getString(R.string.msg_add_gender_suggestion));
                }
            } else {
                showToast(mContext.getString(R.string.msg_add_valid_email));
            }
        } else {
            showToast(mContext.getString(R.string.msg_add_valid_email));
        }
    }
}
