/*
 * Shows a failure message, taken from the argument bundle under KEY_MESSAGE, in a dialog that uses
 * the shared success-or-failure style, and closes when its OK button is tapped. The base class
 * supplies args and runs updateUI. updateUI writes to tvMessage, so it needs initializeView to
 * have run first in onViewCreated.
 */
package com.norrador.ggtalk.creditdetails.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;

public class TransactionFailedDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
	public static final String TAG_FRAGMENT = "transaction_failed_dialog";
	public static final String KEY_MESSAGE = "key_message";

	private TextView tvMessage;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The style is set before the base dialog is built, so the dialog it returns uses this
		// theme.
		setStyle(STYLE_NORMAL, R.style.CreditTransferDialogStyle_SuccessOrFailure);
		return super.onCreateDialog(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_transaction_failed, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initializeView(view);
	}

	@Override
	protected void updateUI()
	{
		// With no arguments there is nothing to show, so the dialog closes. The state-loss variant
		// does not throw if the host's state is already saved.
		if (args == null) {
			dismissAllowingStateLoss();
			return;
		}
		final String message = args.getString(KEY_MESSAGE);
		// A null or empty message is shown as an empty string.
		tvMessage.setText(TextUtils.isEmpty(message) ? "" : message);
	}

	private void initializeView(final View parentView)
	{
		tvMessage = parentView.findViewById(R.id.tv_msg_transfer_failed);
		final TextView btnOk = parentView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v)
	{
		// Only the OK button is registered, and the id check stops any other view from closing the
		// dialog through this listener.
		if (v.getId() == R.id.btn_ok) {
			dismissAllowingStateLoss();
		}
	}
}
