/*
 * A password EditText with an eye icon at its end edge; tapping the icon switches the text between
 * hidden and visible. init reads the icon, typeface and tint attributes, starts in hidden mode,
 * and adds a watcher that shows the icon only while there is text. showPasswordVisibilityIndicator
 * picks the show or hide icon from isShowingPassword and sets it on the end side, where the
 * setCompoundDrawables override records it as drawableEnd. onTouchEvent tests taps on ACTION_UP
 * against that drawable's width and calls togglePasswordVisibility, which switches the input type
 * and redraws the icon.
 */
package com.norrador.ggtalk.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norrador.ggtalk.R;

public class ShowHidePasswordEditText extends AppCompatEditText {
    /**
     * The icon on the end side, used for hit testing taps.
     */
    private Drawable drawableEnd;
    private Rect bounds;

    @DrawableRes
    private int visiblityIndicatorShow;
    @DrawableRes
    private int visiblityIndicatorHide;
    private boolean isShowingPassword = false;
    /**
     * Layout direction, read once in init; it picks both the side the icon is placed on and the
     * side taps are tested against.
     */
    private boolean leftToRight = true;
    private boolean monospace;
    /**
     * Tint colour for the icon; 0 means the icon is drawn untinted.
     */
    private int tintColor = 0;
    String TAG="PasswordEditText";

    public ShowHidePasswordEditText(Context context) {
        super(context);
        Log.i(TAG,"ShowHidePasswordEditText context");
        // Default icons are set before init so that the attribute lookups fall back to them.
        visiblityIndicatorShow = R.drawable.ic_eye_icon;
        visiblityIndicatorHide = R.drawable.ic_eye_cross_icon;
        init(null);
    }

    public ShowHidePasswordEditText(Context context, final AttributeSet attrs) {

        super(context, attrs);
        visiblityIndicatorShow = R.drawable.ic_eye_icon;
        visiblityIndicatorHide = R.drawable.ic_eye_cross_icon;
        Log.i(TAG,"ShowHidePasswordEditText 2");
        init(attrs);
    }

    public ShowHidePasswordEditText(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visiblityIndicatorShow = R.drawable.ic_eye_icon;
        visiblityIndicatorHide = R.drawable.ic_eye_cross_icon;
        Log.i(TAG,"ShowHidePasswordEditText 3");
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Log.i(TAG,"init");
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShowHidePasswordEditText);

            // Set icons
            visiblityIndicatorShow = typedArray.getResourceId(R.styleable.ShowHidePasswordEditText_drawable_show, visiblityIndicatorShow);
            visiblityIndicatorHide = typedArray.getResourceId(R.styleable.ShowHidePasswordEditText_drawable_hide, visiblityIndicatorHide);
            // Set typeface and tint colour
            monospace = typedArray.getBoolean(R.styleable.ShowHidePasswordEditText_monospace, false);
            tintColor = typedArray.getColor(R.styleable.ShowHidePasswordEditText_tint_color, 0);
            typedArray.recycle();
        }

        leftToRight = isLeftToRight();
        isShowingPassword = false;

        // Starts hidden, keeping any selection across the type change.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);

        // Password input types can switch the field to a monospace typeface, so the default
        // typeface is set back unless monospace was requested.
        if (!monospace) {
            setTypeface(Typeface.DEFAULT);
        }

        // Text already present from XML gets the icon at once, since the watcher below reacts only
        // to later changes.
        if (!TextUtils.isEmpty(getText())) {
            showPasswordVisibilityIndicator(true);
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG,"onTextChanged");
                if (s.length() > 0) {
                    showPasswordVisibilityIndicator(true);
                } else {
                    showPasswordVisibilityIndicator(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean isLeftToRight() {
        // Before API 17 there is no layout direction, so left-to-right is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }

        int layoutDir = getResources().getConfiguration().getLayoutDirection();
        return layoutDir != View.LAYOUT_DIRECTION_RTL;
    }


    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        Log.i(TAG,"setCompoundDrawables");
        // A null drawable on the end side is ignored, so drawableEnd keeps the last icon even
        // after the drawables are cleared.
        if (leftToRight && right != null) {
            drawableEnd = right;
        } else if (!leftToRight && left != null) {
            drawableEnd = left;
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }


    /**
     * Takes effect the next time the icon is redrawn.
     */
    public void setTintColor(@ColorInt int tintColor) {
        this.tintColor = tintColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG,"onTouchEvent X" +event.getX()+" Y "+event.getY());

        if (event.getAction() == MotionEvent.ACTION_UP && drawableEnd != null) {
            bounds = drawableEnd.getBounds();

            int x = (int) event.getX();

            // Only the x coordinate is tested: a tap within the icon's width of the end edge
            // toggles. For example, width 300 with a 24-pixel icon in left-to-right layout accepts
            // x from 276. The event is then marked cancelled but is still given to the superclass.
            if ((leftToRight && x >= getWidth() - bounds.width()) || (!leftToRight && x <= bounds.width())) {
                togglePasswordVisibility();
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }

        return super.onTouchEvent(event);
    }

    private void showPasswordVisibilityIndicator(boolean show) {
        Log.i(TAG,"showPasswordVisibilityIndicator show: "+String.valueOf(show));
        // All drawables are cleared first, so passing false leaves the field with no icon.
        setCompoundDrawables(null, null, null, null);
        if (show) {
            Drawable drawable;
            // While the password is visible the hide icon is shown, otherwise the show icon.
            if(isShowingPassword)
                drawable = ContextCompat.getDrawable(getContext(), visiblityIndicatorHide);
            else
                drawable = ContextCompat.getDrawable(getContext(), visiblityIndicatorShow);

            // mutate gives this drawable its own state, so tinting it does not change other users
            // of the same resource.
            drawable.mutate();

            if (tintColor == 0) {
                // setCompoundDrawablesWithIntrinsicBounds sets the bounds to the intrinsic size
                // and passes on to the override above, which updates drawableEnd.
                setCompoundDrawablesWithIntrinsicBounds(leftToRight ? null : drawable, null, leftToRight ? drawable : null, null);
            } else {
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(wrappedDrawable, tintColor);
                setCompoundDrawablesWithIntrinsicBounds(leftToRight ? null : wrappedDrawable, null, leftToRight ? wrappedDrawable : null, null);
            }
        }
    }

    private void togglePasswordVisibility() {
        if (isShowingPassword)
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);
        else
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, true);

        if (!monospace) {
            setTypeface(Typeface.DEFAULT);
        }

        // The flag flips after the type change so that the redraw below picks the icon for the new
        // state.
        isShowingPassword = !isShowingPassword;

        showPasswordVisibilityIndicator(true);
    }

    @Override
    protected void finalize() throws Throwable {
        drawableEnd = null;
        bounds = null;
        super.finalize();
    }

    private void setInputType(int inputType, boolean keepState) {
        int selectionStart = -1;
        int selectionEnd = -1;

        // Selection is captured before setInputType and restored after it, so the caret stays
        // where it was; with keepState false nothing is saved or restored.
        if (keepState) {
            selectionStart = getSelectionStart();
            selectionEnd = getSelectionEnd();
        }

        setInputType(inputType);

        if (keepState) {
            setSelection(selectionStart, selectionEnd);
        }
    }

    @DrawableRes
    public int getVisiblityIndicatorShow() {
        return visiblityIndicatorShow;
    }

    /**
     * Takes effect the next time the icon is shown, not on the icon currently displayed.
     */
    public void setVisiblityIndicatorShow(@DrawableRes int visiblityIndicator) {
        this.visiblityIndicatorShow = visiblityIndicator;
    }
    @DrawableRes
    public int getVisiblityIndicatorHide() {
        return visiblityIndicatorHide;
    }

    public void setVisiblityIndicatorHide(@DrawableRes int visiblityIndicator) {
        this.visiblityIndicatorHide = visiblityIndicator;
    }
    public boolean isShowingPassword() {
        return isShowingPassword;
    }
}
