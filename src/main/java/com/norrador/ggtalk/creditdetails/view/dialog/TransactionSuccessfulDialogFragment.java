/*
 * Shows a success dialog with a message and a transaction id, both read from the argument bundle.
 * It cannot be cancelled, and its Done button dismisses it and also finishes the hosting activity.
 * updateUI writes to both text views, so it needs initializeView to have found them in
 * onViewCreated.
 */
package com.norrador.ggtalk.creditdetails.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogFragment;

public class TransactionSuccessfulDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
	public static final String TAG_FRAGMENT = "transaction_successful_dialog";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_TID = "tid";

	private TextView tvMessage;
	private TextView tvTid;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The back key and taps outside cannot close the dialog, so Done is the only way out, and
		// Done also finishes the activity.
		setCancelable(false);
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
		return inflater.inflate(R.layout.dialog_transaction_successful, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initializeView(view);
	}

	/**
	 * get views from layout and initialize
	 */
	private void initializeView(final View parentView)
	{
		tvMessage = parentView.findViewById(R.id.tv_msg_transfer_successful);
		tvTid = parentView.findViewById(R.id.tv_tid);
		final TextView btnDone = parentView.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(this);
	}

	@Override
	protected void updateUI()
	{
		// With no arguments the dialog closes instead of showing blank fields.
		if (args == null) {
			dismissAllowingStateLoss();
			return;
		}
		final String message = args.getString(KEY_MESSAGE);
		final String tid = args.getString(KEY_TID);

		tvMessage.setText(message);
		// The id is placed into the R.string.format_tid template rather than shown on its own.
		tvTid.setText(getString(R.string.format_tid, tid));
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.btn_done) {
			dismissAllowingStateLoss();
			// getActivity() returns null once the fragment is detached, so the finish call is
			// guarded.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
