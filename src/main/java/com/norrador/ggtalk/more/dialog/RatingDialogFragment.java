/*
 * Shows a star-rating dialog whose message depends on a type passed in its arguments, and reports
 * the first positive rating to a registered listener. onViewCreated finds the views and resets the
 * stars to zero. updateUI then picks the message text, so it depends on the views already being
 * found. Any rating above zero closes the dialog and is forwarded to the listener, and every
 * dismissal is reported through onDialogDismissed.
 */
package com.norrador.ggtalk.more.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class RatingDialogFragment extends BaseDialogFragment {
    private static final String TAG = "RatingDialogFragment";
    public static final String TAG_FRAGMENT = "rating_dialog";
    public static final String KEY_TYPE = "type";
    /**
     * Defaults to APP and is overwritten by updateUI from the KEY_TYPE argument, falling back to
     * APP when the key is absent.
     */
    private int type = APP;

    public static final int APP = 0;
    public static final int CALL = 1;

    private RatingBar ratingBar;
    private TextView tvMessage;
    private RatingDialogListener listener;

    /**
     * SOURCE retention means APP and CALL are checked by lint only, with no run-time effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            APP,
            CALL
    })
    private @interface RatingType {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle_SuccessOrFailure);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rating, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        initView(view);
    }

    private void initView(View view) {
        Log.d(TAG, "initView: "+ratingBar);

        ratingBar = view.findViewById(R.id.rating_bar);
        // Starts with no stars. The change listener ignores a zero rating, so this reset does not
        // dismiss the dialog.
        ratingBar.setRating(0.0f);
        bindRatingBarChangeListener();

        tvMessage = view.findViewById(R.id.text_message);
    }

    @Override
    protected void updateUI() {
        // Without an arguments bundle there is no type to show, so the dialog closes itself.
        if (args == null) {
            dismissAllowingStateLoss();
            return;
        }
        type = args.getInt(KEY_TYPE, APP);
        // APP picks the app-rating text; CALL or any other stored value picks the general rating
        // text.
        int textResource = (type == APP) ? R.string.msg_app_rating_dialog_message : R.string.msg_rating_dialog_message;
        tvMessage.setText(getString(textResource));
    }

    private void bindRatingBarChangeListener() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Zero or lower ratings, such as the reset in initView, are ignored.
                if (rating <= 0.0f) return;
                // Dismissal comes before the callback. The listener gets the callback's own
                // RatingBar argument, not the field that onDismiss clears.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onRatingChanged(ratingBar, rating, fromUser);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ratingBar = null;
        if (listener != null) {
            listener.onDialogDismissed(dialog);
        }
    }

    /**
     * @param listener - the callback listener
     *                 available listener methods {@link RatingDialogFragment.RatingDialogListener}
     */
    public void setListener(RatingDialogListener listener) {
        this.listener = listener;
    }

    public interface RatingDialogListener {
        void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);

        void onDialogDismissed(DialogInterface dialog);
    }
}
