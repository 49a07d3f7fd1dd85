/*
 * Drives a phone dial pad: it builds a number from key taps, paste or cut, a picked contact, a
 * chosen country or a tapped suggestion, and mirrors it in the input field. The raw number is kept
 * in mFullPhoneNumber, while mFormatedPhoneNumber holds the displayed formatted form or null when
 * the field shows raw text. The selected country is derived from the number's ISO or from its
 * longest "+code" prefix. Every edit ends in updateSuggestionList, which hands the number to the
 * shared ContactSuggestionHandler; its callbacks refill the suggestion list. Tapping call opens a
 * CallBottomSheet and fetches a rate, and the chosen call type then passes a permission check
 * before CallUtils starts the call or an invite is shared.
 */
package com.norrador.ggtalk.keypad.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseViewStubFragment;
import com.norrador.ggtalk.call.enums.CallType;
import com.norrador.ggtalk.call.listeners.KeypadContractListener;
import com.norrador.ggtalk.call.view.adapter.ContractSuggestionListAdapter;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.view.activity.ChoosePhonebookContactActivity;
import com.norrador.ggtalk.credit.callback.RedeemListener;
import com.norrador.ggtalk.credit.model.ReferralData;
import com.norrador.ggtalk.creditdetails.presenter.CreditPresenter;
import com.norrador.ggtalk.customview.MonitoringEditText;
import com.norrador.ggtalk.customview.interfaces.PasteListener;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.keypad.apicall.CallRateApiNumberWithISO;
import com.norrador.ggtalk.keypad.interfaces.CallBottomSheetClick;
import com.norrador.ggtalk.keypad.interfaces.NumberWithISOWiseCallRateListener;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.keypad.model.NumberWithISOWiseCallRate;
import com.norrador.ggtalk.keypad.presenter.CountryCodeJsonLoader;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.AppConfig;
import com.norrador.ggtalk.utility.Async;
import com.norrador.ggtalk.utility.CallUtils;
import com.norrador.ggtalk.utility.ContactSuggestionHandler;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class KeypadFragment extends BaseViewStubFragment
        implements View.OnClickListener,
        NumberWithISOWiseCallRateListener, KeypadContractListener,
        CallBottomSheetClick, RedeemListener, ContactSuggestionHandler.SuggestionListRefreshedListener {

    public static final String TAG = "keypad_fragment";
    /**
     * Set from the CallUtils result when a call starts and cleared on resume and when the page
     * becomes visible; while true, callIfValidNumber returns before starting another call.
     */
    private boolean isCalling;
    /**
     * The four request codes are distinct so onRequestPermissionsResult can retry the matching
     * call type and onActivityResult can tell a picked contact from a chosen country.
     */
    private final int FREE_AUDIO_CALL_REQUEST_PERMISSION = 101;
    private final int FREE_VIDEO_CALL_REQUEST_PERMISSION = 102;
    private final int PAID_CALL_REQUEST_PERMISSION = 103;
    private final int REQUEST_CODE_PICK_CONTACT = 104;

    private ProgressBar pbLoadingContactSuggestion;
    private RecyclerView recyclerViewContact;
    private ContractSuggestionListAdapter mContractSuggestionListAdapter;
    private ContactSuggestionHandler mContactSuggestionHandler;
    /**
     * Set on every pause so the first resume after it refreshes suggestions; the very first resume
     * does not.
     */
    private boolean updateOnResume;
    /**
     * ISO of the user's own country, used as the default region for validity checks, ISO lookup,
     * formatting and number normalisation.
     */
    private String mDefaultCountryISO;
    /**
     * Country shown beside the number; null means the number starts with "+" but matches no known
     * code, which shows "select country" and blocks the call button.
     */
    private Country mSelectedCountry;
    /**
     * Fallback country, restored when the field is cleared or when a number without "+" matches no
     * code.
     */
    private Country mUserDefaultCountry;
    /**
     * The user's phone code with a leading "+", prefilled into the field once data is loaded.
     */
    private String mUserCountryCode;
    /**
     * The number as typed, without formatting separators; calls, rate lookups and suggestions are
     * based on it.
     */
    private String mFullPhoneNumber;
    private ArrayList<Country> countryModels;
    /**
     * Non-null only while the field shows a formatted number; the digit and backspace handlers
     * count its separators to move the cursor, and requestToUpdateSuggestion re-reads the field
     * only when this is null.
     */
    private String mFormatedPhoneNumber = null;
    private ImageView mIvBackSpace, ivKeyCross;
    private TextView tvKey0, tvKey1, tvKey2, tvKey3, tvKey4, tvKey5, tvKey6, tvKey7, tvKey8,
            tvKey9, tvKeyPlus, mTvCountryName;
    private ImageView mIvCountryFlag;
    private MonitoringEditText mEtInputNumber;
    private TextView mTvCountryFlag;
    private TextView tvMakeCall;
    private View mViewFlag;
    /**
     * Maximum field length for key taps; 255 applies until initData reads the integer resource.
     */
    private int mMaxKeypadNumber = 255;
    /**
     * Last rate response whose number matched the current number; the call button reuses it when
     * its number equals the validated number.
     */
    private NumberWithISOWiseCallRate mCallRate;
    /**
     * Sheet opened by the latest call tap; rate responses that arrive later are forwarded to it,
     * and onCallBottomSheetClick dismisses it.
     */
    CallBottomSheet mCallBottomSheet;

    public KeypadFragment() {

    }

    @Override
    public int getFragmentLayoutRes() {
        return R.layout.fragment_keypad_new;
    }

    /**
     * Views are looked up before listeners are attached, since initListener uses the fields init
     * assigns.
     */
    @Override
    public void onFragmentInflated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        init(view);
        initListener();
    }

    /**
     * iniAdapter needs recyclerViewContact from init, and initData loads countries on a background
     * thread. Until the handler below is assigned, requestToUpdateSuggestion returns without doing
     * anything.
     */
    @Override
    public void onFragmentCreated(@NonNull Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        iniAdapter();
        initData();
        mContactSuggestionHandler = ContactSuggestionHandler.getInstanceFor(this);
    }

    /**
     * The refresh is requested on every visibility change, but requestToUpdateSuggestion itself
     * returns unless the page is visible; becoming visible also allows a new call.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint: requestUpdate");
        requestToUpdateSuggestion();

        if (isVisibleToUser) {
            isCalling = false;
        }
    }

    /**
     * Returns early unless the fragment is added, created, visible and has a handler. With no
     * formatted text shown, the raw number is re-read from the field; with formatted text, the
     * stored raw number is kept because the field holds separators.
     */
    private void requestToUpdateSuggestion() {
        if (!isAdded() || !isCreated() || !getUserVisibleHint() || mContactSuggestionHandler == null)
            return;
        Log.w(TAG, "requestToUpdateSuggestion: ");
        if (mFormatedPhoneNumber == null)
            mFullPhoneNumber = mEtInputNumber.getText().toString();

        updateSuggestionList(mFullPhoneNumber);
    }

    /**
     * Clearing isCalling here lets a new call start after returning from a call screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        isCalling = false;
        if (updateOnResume) {
            updateOnResume = false;
            Log.e(TAG, "onResume: requestUpdate");
            requestToUpdateSuggestion();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateOnResume = true;
    }

    /**
     * Detaches this fragment from the shared handler so its callbacks no longer reach the
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mContactSuggestionHandler != null) {
            mContactSuggestionHandler.reset(this);
        }
    }

    private void init(View view) {
        recyclerViewContact = (RecyclerView) view.findViewById(R.id.recycler_view_contact);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewContact.setLayoutManager(mLayoutManager);
        pbLoadingContactSuggestion = (ProgressBar) view.findViewById(R.id.pb_loading_contact_suggestion);

        mEtInputNumber = (MonitoringEditText) view.findViewById(R.id.edit_text_input_number);
        mIvBackSpace = (ImageView) view.findViewById(R.id.iv_back_space);
        tvKey1 = (TextView) view.findViewById(R.id.tv_key1);
        tvKey2 = (TextView) view.findViewById(R.id.tv_key2);
        tvKey3 = (TextView) view.findViewById(R.id.tv_key3);
        tvKey4 = (TextView) view.findViewById(R.id.tv_key4);
        tvKey5 = (TextView) view.findViewById(R.id.tv_key5);
        tvKey6 = (TextView) view.findViewById(R.id.tv_key6);
        tvKey7 = (TextView) view.findViewById(R.id.tv_key7);
        tvKey8 = (TextView) view.findViewById(R.id.tv_key8);
        tvKey9 = (TextView) view.findViewById(R.id.tv_key9);
        tvKey0 = (TextView) view.findViewById(R.id.tv_key0);
        tvKeyPlus = (TextView) view.findViewById(R.id.tv_key_plus);
        ivKeyCross = (ImageView) view.findViewById(R.id.iv_key_cross);

        tvMakeCall = (TextView) view.findViewById(R.id.tv_call);

        mViewFlag = view.findViewById(R.id.view_flag);
        mTvCountryFlag = (TextView) view.findViewById(R.id.tv_country_flag_tiny);
        // From API N on, the flag is shown as text from the country's unicode value; below it, an
        // image view is used instead, so only one of the two is ever visible.
        mTvCountryFlag.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.GONE : View.VISIBLE);
        mIvCountryFlag = (ImageView) view.findViewById(R.id.iv_country_flag_tiny);
        mIvCountryFlag.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        mTvCountryName = (TextView) view.findViewById(R.id.text_view_country_name);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // Touches move the cursor or selection inside the field without opening the soft keyboard,
        // so digits come only from the on-screen keys.
        mEtInputNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inType = mEtInputNumber.getInputType(); // backup the input type
                mEtInputNumber.setInputType(InputType.TYPE_NULL); // disable soft input
                mEtInputNumber.onTouchEvent(event); // call native handler
                mEtInputNumber.setInputType(inType); // restore input type
                return true; // consume touch event
            }
        });

        // After a paste or cut the field holds whatever the widget produced; the text is reduced
        // to digits with at most a leading plus and rerun through the full replace path on the UI
        // thread, which also re-selects the country.
        mEtInputNumber.setOnPasteListener(new PasteListener() {
            @Override
            public void onPasteText() {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numberPanelClearPreviousAndSetNewString(getValidateText(mEtInputNumber.getText().toString()));
                    }
                });
            }

            @Override
            public void onCutText() {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numberPanelClearPreviousAndSetNewString(getValidateText(mEtInputNumber.getText().toString()));
                    }
                });
            }
        });

        tvKey1.setOnClickListener(this);
        tvKey2.setOnClickListener(this);
        tvKey3.setOnClickListener(this);
        tvKey4.setOnClickListener(this);
        tvKey5.setOnClickListener(this);
        tvKey6.setOnClickListener(this);
        tvKey7.setOnClickListener(this);
        tvKey8.setOnClickListener(this);
        tvKey9.setOnClickListener(this);
        tvKey0.setOnClickListener(this);
        tvKeyPlus.setOnClickListener(this);
        ivKeyCross.setOnClickListener(this);
        tvMakeCall.setOnClickListener(this);
        mIvBackSpace.setOnClickListener(this);
        mTvCountryName.setOnClickListener(this);

        // A long press on either delete key clears the whole number, while a short press removes
        // one character.
        mIvBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberPanelClearAll();
                return true;
            }
        });

        ivKeyCross.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberPanelClearAll();
                return true;
            }
        });

    }

    /**
     * Keeps digits, and keeps '+' only while nothing has been kept yet. For example, "+1 (555)
     * 0+1" becomes "+155501", and "a+1" becomes "+1" because the letter is dropped first. Empty
     * input gives an empty string.
     */
    private String getValidateText(String paste) {
        StringBuilder numberSB = new StringBuilder();
        for (int i = 0; i < paste.length(); i++) {
            if (paste.charAt(i) >= '0' && paste.charAt(i) <= '9') {
                numberSB.append(paste.charAt(i));
            } else if (paste.charAt(i) == '+' && numberSB.length() == 0) {
                numberSB.append(paste.charAt(i));
            }
        }
        return numberSB.toString();
    }

    /**
     * Runs on a background thread through Async.go; the later UI changes go through methods that
     * post to the UI thread. Any exception is printed and the remaining setup is skipped.
     */
    private void initData() {
        if (getActivity() == null)
            return;

        Async.go(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored user country is preferred; Utils.getDefaultCountryBySaving
                    // supplies one when none is stored.
                    Country userCountry = (Country) PrefManager.getSharePref().getAnObject("key_user_country", Country.class);
                    if (userCountry == null) {
                        userCountry = Utils.getDefaultCountryBySaving();
                    }

                    // The activity is checked again because it may have gone away while the
                    // preference was read.
                    if (getActivity() == null)
                        return;

                    mMaxKeypadNumber = getActivity().getResources().getInteger(R.integer.max_keypad_number);
                    mDefaultCountryISO = userCountry.getIso();
                    countryModels = CountryCodeJsonLoader.getInstance().getCountries();
                    mUserCountryCode = String.valueOf(userCountry.getPhonecode());
                    // Phone codes are stored without a plus, so code 44 becomes "+44" here.
                    if (!mUserCountryCode.startsWith("+"))
                        mUserCountryCode = "+" + mUserCountryCode;

                    // If the user's ISO is not in the loaded list, both countries stay null and
                    // the field shows "select country".
                    mUserDefaultCountry = getCountryIfIsoMatch(mDefaultCountryISO);
                    mSelectedCountry = mUserDefaultCountry;

                    updateCountryView();
                    numberPanelClearPreviousAndSetNewString(mUserCountryCode);

                    Log.e(TAG, "initData: requestUpdate");
                    requestToUpdateSuggestion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The adapter is created only once and attached to the list found in init.
     */
    private void iniAdapter() {
        if (mContractSuggestionListAdapter == null) {
            mContractSuggestionListAdapter = new ContractSuggestionListAdapter(getActivity(), KeypadFragment.this, null, null);
            recyclerViewContact.setAdapter(mContractSuggestionListAdapter);
        }
    }

    /**
     * The picked contact comes back in onActivityResult under REQUEST_CODE_PICK_CONTACT.
     */
    public void selectPhonebookContact() {
        if (getActivity() == null)
            return;

        Intent intent = new Intent(getActivity(), ChoosePhonebookContactActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT);
    }

    /**
     * The spinner replaces the list only when the adapter holds at most one item, so a filled list
     * stays visible during a refresh. The results arrive through updateFromContactList or
     * updateFromCallHistory, both of which hide the spinner.
     */
    private void updateSuggestionList(final String number) {
        if (getActivity() == null || !isAdded() || !isCreated())
            return;
        Log.i(TAG, "updateSuggestionList: " + number);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContractSuggestionListAdapter.getItemCount() <= 1) {
                    pbLoadingContactSuggestion.setVisibility(View.VISIBLE);
                    recyclerViewContact.setVisibility(View.INVISIBLE);
                }
                mContactSuggestionHandler.refreshSuggestionList(number);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_space:
            // Both delete keys remove a single character before the cursor.
            case R.id.iv_key_cross: {
                keypadBackspacePressing();
                break;
            }
            case R.id.tv_key0: {
                numberPanelAddDigit("0");
                break;
            }
            case R.id.tv_key1: {
                numberPanelAddDigit("1");
                break;
            }
            case R.id.tv_key2: {
                numberPanelAddDigit("2");
                break;
            }
            case R.id.tv_key3: {
                numberPanelAddDigit("3");
                break;
            }
            case R.id.tv_key4: {
                numberPanelAddDigit("4");
                break;
            }
            case R.id.tv_key5: {
                numberPanelAddDigit("5");
                break;
            }
            case R.id.tv_key6: {
                numberPanelAddDigit("6");
                break;
            }
            case R.id.tv_key7: {
                numberPanelAddDigit("7");
                break;
            }
            case R.id.tv_key8: {
                numberPanelAddDigit("8");
                break;
            }
            case R.id.tv_key9: {
                numberPanelAddDigit("9");
                break;
            }
            case R.id.tv_key_plus: {
                // A plus is accepted in an empty field, or when the cursor is at the start and the
                // text does not already begin with '+'. For example, "44" with the cursor at 0
                // becomes "+44", while "+44", or "44" with the cursor in the middle, is left
                // unchanged.
                if (mEtInputNumber.getText().length() == 0 || (!(mEtInputNumber.getText().toString().charAt(0) == '+') && mEtInputNumber.getSelectionEnd() == 0)) {
                    numberPanelAddDigit("+");
                }
                break;
            }
            case R.id.tv_call: {
                // With no country selected, only a toast is shown.
                if (mSelectedCountry == null) {
                    Utils.showLongToast(getActivity(), getString(R.string.please_select_country));
                    break;
                }

                if (isValidNumberToCall()) {
                    // The sheet is created before any rate request is made, so a response can be
                    // passed to it through onSuccessGetCallRate.
                    mCallBottomSheet = new CallBottomSheet();
                    String number = getValidateNumber(mFullPhoneNumber);

                    // A stored rate is reused only if it was fetched for the same validated
                    // number; otherwise it is dropped and fetched again.
                    if (mCallRate != null && mCallRate.getNumber().equalsIgnoreCase(number)) {
                        mCallBottomSheet.setRate(mCallRate);
                    } else {
                        mCallRate = null;
                        getCallRateNow(number);
                    }

                    mCallBottomSheet.createButtonSheet(getActivity(), KeypadFragment.this);
                }
                break;
            }
            // The chosen country comes back in onActivityResult under
            // SearchCountryActivity.COUNTRY_SEARCH_REQUEST_CODE.
            case R.id.text_view_country_name: {
                Intent intent = new Intent(getActivity(), SearchCountryActivity.class);
                startActivityForResult(intent, SearchCountryActivity.COUNTRY_SEARCH_REQUEST_CODE);
                break;
            }
        }
    }

    /**
     * Runs on the calling thread, not posted, since it is called from click handlers and from
     * inside the backspace runnable. It restores the default country and asks for suggestions for
     * an empty query.
     */
    private void numberPanelClearAll() {
        mFullPhoneNumber = "";
        mEtInputNumber.setText("");
        updateSuggestionList("");
        mSelectedCountry = mUserDefaultCountry;
        updateCountryView();
    }

    /**
     * Replaces the whole number. If it is a valid mobile for the default region, the country is
     * taken from its ISO and set before formatting, so getFormattedNumber uses that country's ISO.
     * Otherwise the raw text is shown and the formatted form is cleared.
     */
    private void numberPanelClearPreviousAndSetNewString(final String number) {
        if (getActivity() == null)
            return;
        Log.i(TAG, "numberPanelClearPreviousAndSetNewString: " + number);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean setCountryByCode = false;
                try {
                    mFullPhoneNumber = number;

                    if (Utils.isValidMobile(mFullPhoneNumber, mDefaultCountryISO)) {

                        Country country = getCountryIfIsoMatch(Utils.getCountryIso(mFullPhoneNumber, mDefaultCountryISO));
                        if (country != null) {
                            mSelectedCountry = country;
                            updateCountryView();
                            setCountryByCode = true;
                        }

                        mFormatedPhoneNumber = getFormattedNumber(mFullPhoneNumber);

                        mEtInputNumber.setText(mFormatedPhoneNumber);
                        mEtInputNumber.setSelection(mEtInputNumber.getText().length());
                    } else {
                        mFormatedPhoneNumber = null;

                        mEtInputNumber.setText(mFullPhoneNumber);
                        mEtInputNumber.setSelection(mEtInputNumber.getText().length());
                    }

                    // Runs only when the ISO path did not pick a country. A non-empty number is
                    // matched by its longest "+code" prefix; with no match, a "+" number clears
                    // the country and any other number falls back to the default one. An empty
                    // number restores the default.
                    if (!setCountryByCode) {
                        if (!mFullPhoneNumber.isEmpty()) {
                            Country country = getCountryIfPrefixMatch(mEtInputNumber.getText().toString());
                            if (country != mSelectedCountry) {
                                if (country == null) {
                                    if (mFullPhoneNumber.startsWith("+"))
                                        mSelectedCountry = null;
                                    else mSelectedCountry = mUserDefaultCountry;
                                    updateCountryView();
                                } else if (mSelectedCountry == null || (country.getPhonecode() != mSelectedCountry.getPhonecode())) {
                                    mSelectedCountry = country;
                                    updateCountryView();
                                }
                            }
                        } else {
                            mSelectedCountry = mUserDefaultCountry;
                            updateCountryView();
                        }
                    }

                    updateSuggestionList(mFullPhoneNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inserts at the cursor, ignoring taps once the field reaches mMaxKeypadNumber characters and
     * any insert before a leading '+'.
     */
    private void numberPanelAddDigit(final String number) {
        if (getActivity() == null)
            return;
        Log.i(TAG, "numberPanelAddDigit: " + number);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mEtInputNumber.getText().toString().length() >= mMaxKeypadNumber) {
                        return;
                    }
                    int cursor = mEtInputNumber.getSelectionEnd();

                    String noFromEditTextAfterAddingDigit;
                    String s = mEtInputNumber.getText().toString();

                    if (cursor == s.length()) {
                        noFromEditTextAfterAddingDigit = s + number;
                    } else {
                        if (cursor == 0 && s.length() > 0 && s.charAt(0) == '+') {
                            return;
                        }

                        String textBeforeCursor = s.substring(0, cursor);
                        String textAfterCursor = s.substring(cursor, s.length());
                        noFromEditTextAfterAddingDigit = textBeforeCursor + number + textAfterCursor;
                    }

                    boolean isValidNumber = false;

                    mFullPhoneNumber = noFromEditTextAfterAddingDigit;

                    // Valid path: the country comes from the number's ISO, the formatted text is
                    // shown with the cursor at its end, and a rate lookup starts for the validated
                    // number.
                    if (Utils.isValidMobile(noFromEditTextAfterAddingDigit, mDefaultCountryISO)) {
                        Country country = getCountryIfIsoMatch(Utils.getCountryIso(mFullPhoneNumber, mDefaultCountryISO));
                        if (country != null) {
                            mSelectedCountry = country;
                            updateCountryView();
                            isValidNumber = true;
                        }

                        cursor += number.length();
                        mFormatedPhoneNumber = getFormattedNumber(mFullPhoneNumber);

                        // Counts formatting characters (anything but digits and '+') up to the
                        // cursor in the new formatted text, shifting the position past them.
                        int possibleNumberOfSpace = 0;
                        for (int i = 0; i < cursor; i++) {
                            if ((mFormatedPhoneNumber.charAt(i) < '0' || mFormatedPhoneNumber.charAt(i) > '9') && mFormatedPhoneNumber.charAt(i) != '+') {
                                possibleNumberOfSpace++;
                            }
                        }
                        cursor = cursor + possibleNumberOfSpace;

                        mEtInputNumber.setText(mFormatedPhoneNumber);
                        mEtInputNumber.setSelection(mFormatedPhoneNumber.length());
                        getCallRateNow(getValidateNumber(mFullPhoneNumber));
                    } else {
                        // The field previously showed formatted text, so the edited string still
                        // holds separators. They are stripped, and the cursor moves left by the
                        // separators before it. Example: "+1 234" plus "5" at the end gives "+1
                        // 2345"; if that is not valid, the text becomes "+12345", the cursor goes
                        // from 6 to 5 for one space, and then to 6 for the new digit.
                        if (mFormatedPhoneNumber != null) {
                            String digitsOnly = getValidateText(mFullPhoneNumber);

                            int possibleNumberOfSpace = 0;
                            for (int i = 0; i < cursor; i++) {
                                if ((mFormatedPhoneNumber.charAt(i) < '0' || mFormatedPhoneNumber.charAt(i) > '9') && mFormatedPhoneNumber.charAt(i) != '+') {
                                    possibleNumberOfSpace++;
                                }
                            }
                            cursor -= possibleNumberOfSpace;
                            mFormatedPhoneNumber = null;
                            mFullPhoneNumber = digitsOnly;
                        }

                        cursor += number.length();
                        mEtInputNumber.setText(mFullPhoneNumber);
                        mFormatedPhoneNumber = null;
                        mEtInputNumber.setSelection(cursor);
                    }

                    // The prefix check runs only for numbers not matched by ISO and only while the
                    // cursor is within the first six characters, where the "+code" part sits.
                    if (!isValidNumber && cursor < 6) {
                        Country country = getCountryIfPrefixMatch(mEtInputNumber.getText().toString());
                        if (country != mSelectedCountry) {
                            if (country == null) {
                                if (mFullPhoneNumber.startsWith("+"))
                                    mSelectedCountry = null;
                                else mSelectedCountry = mUserDefaultCountry;
                                updateCountryView();
                            } else if (mSelectedCountry == null || (country.getPhonecode() != mSelectedCountry.getPhonecode())) {
                                mSelectedCountry = country;
                                updateCountryView();
                            }
                        }
                    }

                    updateSuggestionList(mFullPhoneNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes the character before the cursor and does nothing when the cursor is at 0. Removing
     * the last character clears everything through numberPanelClearAll, which restores the default
     * country.
     */
    private void keypadBackspacePressing() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int cursor = mEtInputNumber.getSelectionEnd();

                    String noFromEditTextAfterRemovingDigit;
                    String s = mEtInputNumber.getText().toString();

                    if (cursor == 0) {
                        return;
                    }
                    if (cursor == s.length()) {
                        noFromEditTextAfterRemovingDigit = s.substring(0, s.length() - 1);
                    } else {
                        noFromEditTextAfterRemovingDigit = s.substring(0, cursor - 1) + s.substring(cursor, s.length());
                    }

                    if (noFromEditTextAfterRemovingDigit.isEmpty()) {
                        numberPanelClearAll();
                        return;
                    }

                    boolean isValidNumber = false;

                    // The cursor now points just after the character that was before the removed
                    // one.
                    cursor--;

                    mFullPhoneNumber = noFromEditTextAfterRemovingDigit;

                    if (Utils.isValidMobile(noFromEditTextAfterRemovingDigit, mDefaultCountryISO)) {
                        Country country = getCountryIfIsoMatch(Utils.getCountryIso(mFullPhoneNumber, mDefaultCountryISO));
                        if (country != null) {
                            mSelectedCountry = country;
                            updateCountryView();
                            isValidNumber = true;
                        }

                        mFormatedPhoneNumber = getFormattedNumber(mFullPhoneNumber);

                        Log.i(TAG, "mFormatedPhoneNumber: " + mFormatedPhoneNumber + " mFullPhoneNumber:" + mFullPhoneNumber + " cursor: " + cursor);

                        mEtInputNumber.setText(mFormatedPhoneNumber);
                        // A valid number is reformatted, and the cursor goes to its end.
                        cursor = mFormatedPhoneNumber.length();
                        mEtInputNumber.setSelection(cursor);
                        getCallRateNow(getValidateNumber(mFullPhoneNumber));
                    } else {
                        // Same separator stripping as for digit input. Example: "+1 234" at the
                        // end becomes "+1 23" with the cursor at 5; if that is invalid, the text
                        // is "+123" and one space before the cursor moves it to 4.
                        if (mFormatedPhoneNumber != null) {
                            String digitsOnly = getValidateText(mFullPhoneNumber);

                            int possibleNumberOfSpace = 0;
                            for (int i = 0; i < cursor; i++) {
                                if ((mFormatedPhoneNumber.charAt(i) < '0' || mFormatedPhoneNumber.charAt(i) > '9') && mFormatedPhoneNumber.charAt(i) != '+') {
                                    possibleNumberOfSpace++;
                                }
                            }
                            cursor -= possibleNumberOfSpace;
                            mFormatedPhoneNumber = null;
                            mFullPhoneNumber = digitsOnly;
                        }

                        mEtInputNumber.setText(mFullPhoneNumber);

                        // The cursor is clamped into the new text, since stripping separators can
                        // leave it outside.
                        if (cursor < 0)
                            cursor = 0;
                        else if (cursor > mFullPhoneNumber.length())
                            cursor = mFullPhoneNumber.length();

                        mEtInputNumber.setSelection(cursor);
                    }

                    // The prefix check is limited to edits within the first eight characters for
                    // numbers not matched by ISO.
                    if (!isValidNumber && cursor < 8) {
                        Country country = getCountryIfPrefixMatch(mFullPhoneNumber);
                        if (country != mSelectedCountry) {
                            if (country == null) {
                                if (mFullPhoneNumber.startsWith("+"))
                                    mSelectedCountry = null;
                                else mSelectedCountry = mUserDefaultCountry;
                                updateCountryView();
                            } else if (mSelectedCountry == null || (country.getPhonecode() != mSelectedCountry.getPhonecode())) {
                                mSelectedCountry = country;
                                updateCountryView();
                            }
                        }
                    }

                    updateSuggestionList(noFromEditTextAfterRemovingDigit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted to the UI thread because callers include background work in initData. With no
     * country, the flag area is made invisible rather than gone, so it keeps its space.
     */
    private void updateCountryView() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSelectedCountry != null) {
                    mTvCountryName.setText(mSelectedCountry.getNicename());
                    if (mViewFlag.getVisibility() != View.VISIBLE) {
                        mViewFlag.setVisibility(View.VISIBLE);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Utils.setImage(mIvCountryFlag, mSelectedCountry.getFlag_img(), R.drawable.ic_flag_placeholder_small);
                    } else {
                        mTvCountryFlag.setText(mSelectedCountry.getUnicode());
                    }
                } else {
                    mTvCountryName.setText(getString(R.string.select_country));
                    if (mViewFlag.getVisibility() != View.INVISIBLE) {
                        mViewFlag.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Rejects an empty number, a bare "+", and a number that is only the selected country's code,
     * such as "+44" when code 44 is selected; with no country, that last check is skipped. Each
     * rejection shows a toast.
     */
    boolean isValidNumberToCall() {
        if (getActivity() == null)
            return false;
        String enteredNumber = mFullPhoneNumber;

        if (Utils.isValidString(enteredNumber)
                && !enteredNumber.equalsIgnoreCase("+")
                && (mSelectedCountry == null ||
                !enteredNumber.equals("+" + mSelectedCountry.getPhonecode()))) {
            return true;
        }
        Toast.makeText(getActivity(), getString(R.string.input_valid_no), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The result is the key used for rate requests, the rate match and the contact lookup.
     */
    String getValidateNumber(String enteredNumber) {
        return Utils.validateMobileIfImpossibleAddCountryCode(enteredNumber, mDefaultCountryISO);
    }

    /**
     * The contact is looked up by the validated number and given that number. It is marked as an
     * app user from the stored rate only if the rate was fetched for the same number.
     */
    private void callIfValidNumber(CallType callType) {
        if (getActivity() == null)
            return;

        String number = getValidateNumber(mFullPhoneNumber);

        Contact contact = ContactsTableHandler.getInstance().getContactByFullPhone(number);

        contact.setProfileFullPhone(number);
        contact.setOriginalPhonebookNumber(number);

        if (mCallRate != null) {
            if (number.equalsIgnoreCase(mCallRate.getNumber())) {
                contact.setUser(mCallRate.isAppUser());
            }
        }

        if (isCalling) {
            return;
        }

        switch (callType) {
            case App2CellularCall: {
                // A missing permission starts a request and returns; onRequestPermissionsResult
                // retries the same call type once it is granted.
                if (!hasCallPermissions(PAID_CALL_REQUEST_PERMISSION))
                    return;

                // The rate -1 is passed when no rate is known for this number.
                float rate;
                if (mCallRate != null) {
                    rate = mCallRate.getRate();
                } else {
                    rate = -1;
                }

                isCalling = CallUtils.appToCellularCallIfHaveCredit(getActivity(), contact, rate);
                break;
            }
            case App2AppOutgoingAudioCall: {
                if (!hasCallPermissions(FREE_AUDIO_CALL_REQUEST_PERMISSION))
                    return;

                // Free calls start only for contacts marked as app users; otherwise nothing
                // happens here.
                if (contact.isUser()) {
                    isCalling = CallUtils.appToAppFreeAudioCall(getActivity(), contact);
                }
                break;
            }
            case App2AppOutgoingVideoCall: {
                if (!hasCallPermissions(FREE_VIDEO_CALL_REQUEST_PERMISSION))
                    return;

                if (contact.isUser()) {
                    isCalling = CallUtils.appToAppFreeVideoCall(getActivity(), contact);
                }
                break;
            }
        }
    }

    /**
     * From Lollipop on, the selected country's ISO is tried first and the default region second.
     * When neither yields a non-empty result, or on older versions, the input comes back
     * unchanged.
     */
    private String getFormattedNumber(String fullPhoneNumber) {
        String formattedNumber = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mSelectedCountry != null) {
                formattedNumber = PhoneNumberUtils.formatNumber(fullPhoneNumber, mSelectedCountry.getIso());
            }

            if (!Utils.isValidString(formattedNumber)) {
                formattedNumber = PhoneNumberUtils.formatNumber(fullPhoneNumber, mDefaultCountryISO);
            }
        }

        return Utils.isValidString(formattedNumber) ? formattedNumber : fullPhoneNumber;
    }

    /**
     * Below API M it always returns true. Audio and paid calls are gated only on RECORD_AUDIO but
     * request READ_PHONE_STATE too; video checks and requests all three permissions. Unknown codes
     * pass.
     */
    private boolean hasCallPermissions(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case FREE_AUDIO_CALL_REQUEST_PERMISSION:
                case PAID_CALL_REQUEST_PERMISSION: {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, requestCode);
                        return false;
                    }
                    break;
                }
                case FREE_VIDEO_CALL_REQUEST_PERMISSION: {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, requestCode);
                        return false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * The first grant result is checked; video also needs every other requested permission
     * granted. The number is validated again before the call type matching the request code is
     * retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (requestCode != FREE_VIDEO_CALL_REQUEST_PERMISSION || Utils.areAllPermissionsGranted(grantResults))) {
            // The number is still the one on screen, so after a grant the matching call starts
            // without another tap.
            if (isValidNumberToCall()) {
                switch (requestCode) {
                    case FREE_AUDIO_CALL_REQUEST_PERMISSION:
                        callIfValidNumber(CallType.App2AppOutgoingAudioCall);
                        break;
                    case FREE_VIDEO_CALL_REQUEST_PERMISSION:
                        callIfValidNumber(CallType.App2AppOutgoingVideoCall);
                        break;
                    case PAID_CALL_REQUEST_PERMISSION:
                        callIfValidNumber(CallType.App2CellularCall);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Empty results or any denial show a toast, and no call is retried.
            Toast.makeText(getActivity(), getString(R.string.permission_needed), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null)
            return;

        // Cancelled results are ignored, and exceptions from the extras are printed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == SearchCountryActivity.COUNTRY_SEARCH_REQUEST_CODE) {
                    // The chosen country is shown at once, then the number is reset to its code
                    // (for example "+91" for code 91). The replace path may then reselect a
                    // country that shares that code.
                    mSelectedCountry = (Country) data.getSerializableExtra(SearchCountryActivity.COUNTRY_MODEL);
                    mTvCountryName.setText(mSelectedCountry.getNicename());
                    mViewFlag.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Utils.setImage(mIvCountryFlag, mSelectedCountry.getFlag_img(), R.drawable.ic_flag_placeholder_small);
                    } else {
                        mTvCountryFlag.setText(mSelectedCountry.getUnicode());
                    }

                    numberPanelClearPreviousAndSetNewString("+" + mSelectedCountry.getPhonecode());
                } else if (requestCode == REQUEST_CODE_PICK_CONTACT) {
                    Contact contact = (Contact) data.getSerializableExtra("contact");

                    // The contact's number is normalised against the default region before it
                    // replaces the field content.
                    String originalNumber = contact.getPhoneToCall();
                    String vNumber = Utils.validateMobileIfPossible(originalNumber, mDefaultCountryISO);

                    Log.i(TAG, "phoneNo: " + vNumber);

                    numberPanelClearPreviousAndSetNewString(vNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onContactInserted() {
    }

    /**
     * Returns the country whose "+code" is the longest prefix of the number. If the list held
     * codes 1 and 1264, "+12645551234" would match both and the four-digit one would win. Among
     * equal lengths the first listed is kept, and a number without "+" matches nothing. Needs
     * countryModels from initData.
     */
    private Country getCountryIfPrefixMatch(String number) {
        Country cCode = null;
        int matchingLength = -1;
        for (Country countryModel : countryModels) {
            if (number.startsWith("+" + countryModel.getPhonecode())) {
                if (("+" + countryModel.getPhonecode()).length() > matchingLength) {
                    matchingLength = ("+" + countryModel.getPhonecode()).length();
                    cCode = countryModel;
                }
            }
        }
        return cCode;
    }

    /**
     * Returns the first country whose ISO matches, ignoring case, or null.
     */
    private Country getCountryIfIsoMatch(String iso) {
        for (Country countryModel : countryModels) {
            if (countryModel.getIso().equalsIgnoreCase(iso)) {
                return countryModel;
            }
        }
        return null;
    }

    /**
     * Both contact events refresh suggestions through the same guards as a visibility change.
     */
    public void onContactSynced() {
        Log.e(TAG, "onContactSynced: requestUpdate");
        requestToUpdateSuggestion();
    }

    public void onContactImported() {
        Log.e(TAG, "onContactImported: requestUpdate");
        requestToUpdateSuggestion();
    }

    /**
     * Skipped for an empty number or no selected country. The request carries the number, "+code"
     * and the ISO, and answers come back to onSuccessGetCallRate or onErrorGetCallRate.
     */
    private void getCallRateNow(String number) {
        if (TextUtils.isEmpty(number) || mSelectedCountry == null) {
            return;
        }
        CallRateApiNumberWithISO mNumberWiseCallRate = new CallRateApiNumberWithISO(this);
        mNumberWiseCallRate.getNumberWiseCallRate(number, "+" + String.valueOf(mSelectedCountry.getPhonecode()), mSelectedCountry.getIso());
    }

    /**
     * Only the first entry is used, and only if its number equals the current validated or raw
     * number, so a late answer for an earlier number is dropped.
     */
    @Override
    public void onSuccessGetCallRate(final List<NumberWithISOWiseCallRate> callRateList) {
        if(getActivity()==null)
            return;
        if (callRateList == null || callRateList.size() == 0)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callRateList.get(0).getNumber().equalsIgnoreCase(getValidateNumber(mFullPhoneNumber)) ||
                        callRateList.get(0).getNumber().equalsIgnoreCase(mFullPhoneNumber)) {
                    mCallRate = callRateList.get(0);
                    if (mCallBottomSheet != null) {
                        mCallBottomSheet.onRateResponseGet(mCallRate);
                    }
                }
            }
        });
    }

    @Override
    public void onErrorGetCallRate(String message) {

    }

    /**
     * A tapped suggestion replaces the field content through the same path as a picked contact.
     */
    @Override
    public void onAContactSelect(Contact contact) {
        numberPanelClearPreviousAndSetNewString(contact.getOriginalPhonebookNumber());
    }

    @Override
    public void onAFrequentCallSelect(DBCallHistory callHistory) {
        numberPanelClearPreviousAndSetNewString(callHistory.getContactFullPhone());
    }

    //CallBottomSheetClick
    @Override
    public void onCallBottomSheetClick(CallType callType) {
        // Audio calls go ahead only when the stored rate marks the number as an app user;
        // otherwise an invite is shared. Other types go straight to callIfValidNumber. The sheet
        // opened by the call button is dismissed even when the number fails validation.
        if (isValidNumberToCall()) {
            switch (callType) {
                case App2AppOutgoingAudioCall: {
                    if (mCallRate != null && mCallRate.isAppUser()) {
                        callIfValidNumber(callType);
                    } else {
                        inviteFriend();
                    }
                    break;
                }
                default:
                    callIfValidNumber(callType);
                    break;
            }
        }
        mCallBottomSheet.dismissSheet();
    }

    /**
     * A stored referral code is shared at once; otherwise one is requested with this fragment as
     * the listener, and it is shared when getCode is called.
     */
    private void inviteFriend() {
        ReferralData referralData = (ReferralData) PrefManager.getSharePref().getAnObject("referral_code", ReferralData.class);
        if (referralData != null) {
            shareText(referralData.getData().getReferralCode());
        } else {
            CreditPresenter.getInstance().getReferralData(PrefManager.getSharePref().getAString("pk6", ""), this);
        }
    }

    /**
     * The message combines the share URL and the referral code from a string resource. If no
     * activity can handle the text, nothing is shown.
     */
    private void shareText(String referralCode) {
        String textToShare = getString(R.string.msg_invitation_app_link, AppConfig.APP_SHARE_URL, referralCode);

        Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain")
                .setText(textToShare)
                .getIntent();

        // verify it resolves
        PackageManager packageManager = getActivity().getPackageManager();
        boolean activityExists = intent.resolveActivity(packageManager) != null;

        if (activityExists) {
            startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    @Override
    public void getCode(String referralCode) {
        shareText(referralCode);
    }

    @Override
    public void onApplied(boolean success, double amount) {

    }

    /**
     * A failed referral request only shows a generic error toast.
     */
    @Override
    public void onFailed(String error) {
        if (getActivity() != null)
            Utils.showShortToast(getActivity(), getString(R.string.error_something_wrong));
    }

    /**
     * The spinner is always hidden, but the data is replaced and the list scrolled to the top only
     * when the handler reports changes.
     */
    @Override
    public void updateFromContactList(final ArrayList<Contact> contacts, final boolean haveChanges) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbLoadingContactSuggestion.setVisibility(View.GONE);
                recyclerViewContact.setVisibility(View.VISIBLE);
                if (haveChanges) {
                    mContractSuggestionListAdapter.resetData(null, contacts);
                    recyclerViewContact.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Call history is loaded synchronously on the UI thread and replaces the contact data.
     */
    @Override
    public void updateFromCallHistory() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbLoadingContactSuggestion.setVisibility(View.GONE);
                recyclerViewContact.setVisibility(View.VISIBLE);
                mContractSuggestionListAdapter.resetData(NewCallHistoryHandler.loadAllCallHistorySync(), null);
                recyclerViewContact.scrollToPosition(0);
            }
        });
    }
}
