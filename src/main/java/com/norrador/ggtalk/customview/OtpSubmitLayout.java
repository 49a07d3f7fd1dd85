/*
 * A horizontal row of code entry boxes that moves focus between its EditText children and reports
 * the entered code. After inflation every child is cast to EditText, tagged with its index and
 * wired to this layout as its text, focus, editor-action and key listener. Typing advances focus
 * to the next empty box, Delete in an empty box clears and focuses the previous one, and the
 * keyboard's Done action reports the joined code with a validity flag. mCurrentEditText follows
 * the focused box, and mOTPCode is refreshed only by isAllEditTextNotEmpty.
 */
package com.norrador.ggtalk.customview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OtpSubmitLayout extends LinearLayout implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnKeyListener {


    /**
     * Index of the box that last gained focus, read from its tag.
     */
    private int mCurrentEditText;
    /**
     * Number of boxes, fixed when inflation finishes; children added later are neither wired nor
     * counted.
     */
    private int mChildCount;
    private SparseArray<EditText> mEditTexts;
    private OnVerificationDoneClicked mOnVerificationDoneClicked;
    private String mOTPCode;

    public interface OnVerificationDoneClicked {
        void onTextChanged();

        void onSoftKeyBoardDoneClicked(String otp, boolean isValid);
    }

    public void setOnVerificationDoneClicked(OnVerificationDoneClicked onVerificationDoneClicked) {
        this.mOnVerificationDoneClicked = onVerificationDoneClicked;
    }

    public OtpSubmitLayout(Context context) {
        super(context);
        init();
    }

    public OtpSubmitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpSubmitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OtpSubmitLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        mEditTexts = new SparseArray<>();
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so wiring happens here; a layout that is never
        // inflated stays unwired with a count of 0.
        super.onFinishInflate();
        setupTextWatcher();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // When the window regains focus with a complete code, the last box takes focus with the
        // caret at the end of its text.
        if (hasWindowFocus) {
            setUpFocusAndSelection();
        }
    }

    private void setUpFocusAndSelection() {
        if (isAllEditTextNotEmpty()) {
            EditText lastEditText = mEditTexts.get(mChildCount - 1);
            lastEditText.requestFocus();
            lastEditText.setSelection(lastEditText.getText().length());
        }
    }

    private void setupTextWatcher() {
        mChildCount = getChildCount();
        for (int i = 0; i < mChildCount; i++) {
            EditText editText = (EditText) getChildAt(i);
            editText.setTag(i);
            editText.addTextChangedListener(this);
            editText.setOnFocusChangeListener(this);
            editText.setOnEditorActionListener(this);
            editText.setOnKeyListener(this);
            mEditTexts.put(i, editText);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (mOnVerificationDoneClicked != null) {
            mOnVerificationDoneClicked.onTextChanged();
        }
        // count is the number of characters just inserted. Deletions report 0 and do not move
        // focus, but the listener is told of every change.
        if (count == 0) return;
        focusMoveToNextEditText();
    }

    private void focusMoveToNextEditText() {
        if (isLastEditText()) return;
        // The index is advanced before the scan, and the scan skips filled boxes: with four boxes,
        // typing in box 1 while box 2 is filled focuses box 3. If every later box is filled, focus
        // stays put. The resulting focus change then sets mCurrentEditText to the box actually
        // focused.
        int firstEmptyText = ++mCurrentEditText;
        while (firstEmptyText < mChildCount) {
            EditText editText = mEditTexts.get(firstEmptyText);
            if (editText.getText().toString().isEmpty()) {
                editText.requestFocus();
                break;
            }
            firstEmptyText++;
        }
    }

    private boolean isLastEditText() {
        return mCurrentEditText == mChildCount - 1;
    }


    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            mCurrentEditText = (int) view.getTag();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Delete is acted on; returning false lets the field handle the key
        // as well.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                final int tag = (int) v.getTag();
                focusMoveToPreviousEditText(tag);
            }
        }
        return false;
    }

    private void focusMoveToPreviousEditText(int tag) {
        //Already on top of list cant move back
        if (tag == 0) return;
        // The box whose key fired is checked first. Only when it is already empty is the box
        // before it cleared and focused, so Delete in a filled box just removes its own character.
        EditText previousEditText = (EditText) this.getChildAt(tag);
        if (TextUtils.isEmpty(previousEditText.getText().toString())) {
            previousEditText = (EditText) this.getChildAt(tag - 1);
            previousEditText.setText("");
            previousEditText.requestFocus();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (mOnVerificationDoneClicked != null) {
                // Validity is computed first because that call also refreshes mOTPCode. When any
                // box is empty, the code passed is whatever an earlier complete check stored, or
                // null.
                boolean isValid = isAllEditTextNotEmpty();
                mOnVerificationDoneClicked.onSoftKeyBoardDoneClicked(mOTPCode, isValid);
            }
        }
        return false;
    }

    public boolean isAllEditTextNotEmpty() {
        StringBuilder stringBuilder = new StringBuilder();
        // Stops at the first empty box, before mOTPCode is assigned. Whitespace is trimmed from
        // each box's text, so a box holding only a space counts as filled but shortens the code.
        for (int i = 0; i < mChildCount; i++) {
            String string = mEditTexts.get(i).getText().toString();
            stringBuilder.append(string.trim());
            if (TextUtils.isEmpty(string)) {
                return false;
            }
        }
        // The code is stored even when the length check fails; the result is true only for exactly
        // 4 characters, for example four boxes of one digit each.
        mOTPCode = stringBuilder.toString();
        return mOTPCode.length() == 4;
    }

    public String getOTPCode() {
        return mOTPCode;
    }

    public void setOTPCode(String string) {
        char[] chars = string.toCharArray();
        // Input whose length differs from the box count is ignored. Each box is focused before its
        // text is set, so the resulting onTextChanged advances focus from that box.
        if (mChildCount == chars.length) {
            for (int i = 0; i < mChildCount; i++) {
                EditText editText = mEditTexts.get(i);
                String ch = String.valueOf(chars[i]);
                editText.requestFocus();
                editText.setText(ch);
                editText.setSelection(editText.getText().length());
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Applies the flag to each box.
        for (int i = 0; i < mChildCount; i++) {
            mEditTexts.get(i).setEnabled(enabled);
        }
    }
}
