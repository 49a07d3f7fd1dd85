/*
 * Shows a verification dialog that has three states, read from the argument bundle: a spinner
 * while verifying, then a check icon or a cross icon once a result is known. For a result state it
 * can first fade the spinner out; fadeOutListener then swaps in the icon, which fades in. Without
 * animation the swap happens at once. The dialog can be cancelled only once it shows a result.
 * updateUI and performActionOnView start fadeIn and fadeOut, so they need onActivityCreated to
 * have loaded them. onDismiss stops both animations and detaches their listeners.
 */
package com.norrador.ggtalk.creditdetails.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VerificationProgressDialogFragment extends BaseDialogFragment
{
	public static final String TAG_FRAGMENT = "verification_dialog";
	public static final String KEY_TITLE = "title";
	public static final String KEY_WITH_ANIM = "with_anim";
	public static final String KEY_STATE = "state";

	/**
	 * Because retention is SOURCE, lint can check that only these three values go where a
	 * VerificationState is expected. At run time they are plain ints.
	 */
	@IntDef({ VerificationState.VERIFY, VerificationState.VERIFIED, VerificationState.FAILED })
	@Retention(RetentionPolicy.SOURCE)
	public @interface VerificationState
	{
		int VERIFY = 0, VERIFIED = 1, FAILED = 2;
	}

	private TextView tvDialogTitle;
	private ProgressBar pbVerificationProgress;
	private ImageView ivVerificationStateIcon;
	private Animation fadeIn, fadeOut;

	/**
	 * state and title are stored in fields because performActionOnView may read them later, from
	 * the fade-out callback, after updateUI has returned.
	 */
	private @VerificationState int state = VerificationState.VERIFY;
	private String title = "";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle_SuccessOrFailure);
		return super.onCreateDialog(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_verification_progress, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initializeView(view);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		// Both animations and their listeners are set up before super.onActivityCreated is called,
		// so they exist before any later call can start them.
		fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

		fadeIn.setAnimationListener(fadeInListener);
		fadeOut.setAnimationListener(fadeOutListener);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void updateUI()
	{
		if (args == null) {
			dismissAllowingStateLoss();
			return;
		}
		title = args.getString(KEY_TITLE, "");
		// A missing state defaults to VERIFY, so a bundle that holds only a title shows the
		// spinner.
		state = args.getInt(KEY_STATE, VerificationState.VERIFY);
		final boolean withAnim = args.getBoolean(KEY_WITH_ANIM, false);

		// While verifying, the dialog cannot be dismissed by the user. Any result state makes it
		// cancelable.
		setCancelable(state != VerificationState.VERIFY);
		if (state == VerificationState.VERIFY) {
			// In the verifying state the title is set at once and the icon is hidden, so an
			// earlier check or cross is no longer shown.
			tvDialogTitle.setText(title);
			ivVerificationStateIcon.setVisibility(View.GONE);
			pbVerificationProgress.setVisibility(View.VISIBLE);
		} else {
			if (withAnim) {
				// With animation, the title and icon change only when the fade-out ends, through
				// fadeOutListener.
				pbVerificationProgress.startAnimation(fadeOut);
			} else {
				performActionOnView();
			}
		}
	}

	/**
	 * find views from layout
	 */
	private void initializeView(final View parentView)
	{
		tvDialogTitle = parentView.findViewById(R.id.tv_verification_dialog_title);
		pbVerificationProgress = parentView.findViewById(R.id.pb_verification_progress);
		ivVerificationStateIcon = parentView.findViewById(R.id.iv_verification_state_icon);
	}

	/**
	 * Swaps the spinner for the result icon. VERIFIED shows the check, and any other state
	 * reaching here shows the cross. The icon becomes visible when fadeIn starts, through
	 * fadeInListener.
	 */
	private void performActionOnView()
	{
		pbVerificationProgress.setVisibility(View.GONE);
		tvDialogTitle.setText(title);
		ivVerificationStateIcon.setImageResource(state == VerificationState.VERIFIED ? R.drawable.check : R.drawable.cross);
		ivVerificationStateIcon.startAnimation(fadeIn);
	}

	/**
	 * Sets the icon visible only as its fade-in begins, because the verifying branch of updateUI
	 * left it GONE.
	 */
	Animation.AnimationListener fadeInListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(final Animation animation)
		{
			ivVerificationStateIcon.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(final Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(final Animation animation)
		{

		}
	};

	/**
	 * Links the two steps: when the spinner's fade-out finishes, the result is shown.
	 */
	Animation.AnimationListener fadeOutListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(final Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(final Animation animation)
		{
			performActionOnView();
		}

		@Override
		public void onAnimationRepeat(final Animation animation)
		{

		}
	};

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		// Stops any running fade and removes both listeners, so no animation callback touches this
		// dialog's views after these lines.
		pbVerificationProgress.clearAnimation();
		ivVerificationStateIcon.clearAnimation();

		fadeIn.setAnimationListener(null);
		fadeOut.setAnimationListener(null);
		super.onDismiss(dialog);
	}
}
