/*
 * Shows a list of transactions in a RecyclerView, with one header row at position 0 and then one
 * row per transaction, so adapter position p always maps to list index p - 1. The view type of a
 * row is its layout resource id, so onCreateViewHolder inflates the view type directly and picks
 * the holder from it. Each transaction row shows the id, a coloured amount, the local time and the
 * type, and has a toggle that opens a detail area. The expanded flag is stored on the transaction
 * model, so a recycled row gets its state back when it is bound again. The RecyclerView reference
 * is kept so that a row can be scrolled into view after it expands.
 */
package com.norrador.ggtalk.creditdetails.view.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.creditdetails.models.TransactionHistoryResponse;
import com.norrador.ggtalk.utility.Utils;
import com.norrador.ggtalk.utility.ViewAnimationUtils;
import com.mmbarno.expandcollapsebtn.ExpandCollapseButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TransactionHistoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller owns this list; setData swaps the reference and getData returns it, so callers
     * also see the expanded flags that rows write into the models.
     */
    private List<TransactionHistoryResponse.Transaction> transactionHistoryModels;
    /**
     * Used only to smooth-scroll a newly expanded row into view.
     */
    private RecyclerView mRecycler;

    public TransactionHistoryRecyclerAdapter(List<TransactionHistoryResponse.Transaction> transactionHistoryModels,
                                             RecyclerView mRecycler) {
        this.transactionHistoryModels = transactionHistoryModels;
        this.mRecycler = mRecycler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout id (see getItemViewType), so it is inflated without any mapping.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.row_text_header) {
            view.setTag("header");
            return new TransactionHistoryHeaderViewHolder(view);
        }
        return  new TransactionHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header holder has nothing to bind; bindTo reads the holder's own adapter position
        // instead of the position argument.
        if (holder instanceof TransactionHistoryViewHolder) {
            ((TransactionHistoryViewHolder)holder).bindTo();
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, so an empty list still gives a count of 1 and shows only the
        // header.
        return transactionHistoryModels.size() + 1;
    }

    /**
     * notifyDataSetChanged rebinds every row, which also reapplies each model's expanded flag.
     */
    public void setData(List<TransactionHistoryResponse.Transaction> transactionHistoryModels) {
        this.transactionHistoryModels = transactionHistoryModels;
        notifyDataSetChanged();
    }

    public List<TransactionHistoryResponse.Transaction> getData() {
        return transactionHistoryModels;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives the header layout, and position 3 gives a transaction row
        // bound to list index 2.
        return position == 0? R.layout.row_text_header: R.layout.row_transaction_history;
    }

    class TransactionHistoryHeaderViewHolder extends RecyclerView.ViewHolder {
        TransactionHistoryHeaderViewHolder(View headerView) {
            super(headerView);
            // Left, top and right padding use dp16, and the bottom padding is 0.
            headerView.setPadding(headerView.getResources().getDimensionPixelOffset(R.dimen.dp16),
                    headerView.getResources().getDimensionPixelOffset(R.dimen.dp16),
                    headerView.getResources().getDimensionPixelOffset(R.dimen.dp16),
                    0);
        }
    }

    class TransactionHistoryViewHolder extends RecyclerView.ViewHolder implements ExpandCollapseButton.OnCheckedChangeListener {
        private TextView tvTID;
        private TextView tvAmount;

        private TextView tvTime;
        private TextView tvType;

        private TextView tvPerformerRole;
        private TextView tvPerformer;

        private ExpandCollapseButton btnExpandCollapse;

        private LinearLayout llExpandView;
        private LinearLayout llPerformer;
        private View divider;

        TransactionHistoryViewHolder(View itemView) {
            super(itemView);
            tvTID = itemView.findViewById(R.id.tv_tid);
            tvAmount = itemView.findViewById(R.id.tv_amount);

            tvTime = itemView.findViewById(R.id.tv_time);
            tvType = itemView.findViewById(R.id.tv_type);

            tvPerformerRole = itemView.findViewById(R.id.tv_performer_role);
            tvPerformer = itemView.findViewById(R.id.tv_performer);

            btnExpandCollapse = itemView.findViewById(R.id.btn_toggle_view);
            // The listener is set once per holder; which model it changes depends on the holder's
            // adapter position when the toggle fires.
            btnExpandCollapse.setOnCheckedChangeListener(this);

            llExpandView = itemView.findViewById(R.id.ll_expand_view);
            llPerformer = itemView.findViewById(R.id.ll_performer);

            divider = itemView.findViewById(R.id.divider);
        }

        /**
         * Must run only while the holder is bound to a position of 1 or more, since it indexes the
         * list with adapterPosition - 1.
         */
        void bindTo(){
            // The last row has no divider below it
            divider.setVisibility(getAdapterPosition() == getItemCount() - 1?View.GONE: View.VISIBLE);

            // Position 0 is the header, so rows are shifted by one
            TransactionHistoryResponse.Transaction transactionHistoryModel = transactionHistoryModels.get(getAdapterPosition() - 1);
            tvTID.setText(tvTID.getResources().getString(R.string.format_tid,
                    transactionHistoryModel.getTid()));

            // The type "credit" is shown in blue, and any other type in the platform's dark red.
            tvAmount.setTextColor(
                    ContextCompat.getColor(tvAmount.getContext(),
                    transactionHistoryModel.getType().equals("credit")?R.color.blue
                    : android.R.color.holo_red_dark));

            // The same credit test picks the format string: credit amounts use
            // format_amount_credit and all others use format_amount_debit.
            tvAmount.setText(transactionHistoryModel.getType().equals("credit")
                    ? tvAmount.getContext().getString(R.string.format_amount_credit,
                    transactionHistoryModel.getAmount())
                    : tvAmount.getContext().getString(R.string.format_amount_debit,
                    transactionHistoryModel.getAmount()));

            // The toggle is restored from the model, so a recycled row does not keep the previous
            // row's checked state.
            btnExpandCollapse.setChecked(transactionHistoryModel.isExpanded());

            tvTime.setText(getLocalDateString(transactionHistoryModel.getDate()));

            // Only "p2p_transfer" and "purchase" set the type text; for any other method, tvType
            // and the performer fields are not set in this binding.
            if (transactionHistoryModel.getMethod().equals("p2p_transfer")) {
                tvType.setText(R.string.method_credit_transfer);

                // On a credit the other party sent the money, so it is labelled sender; otherwise
                // it is labelled receiver.
                tvPerformerRole.setText(transactionHistoryModel.getType().equals("credit")
                        ? R.string.sender
                        : R.string.receiver);
                // With no phone, only the name is shown; otherwise name and phone are combined
                // through format_transaction_performer.
                tvPerformer.setText(TextUtils.isEmpty(transactionHistoryModel.getUserPhone())
                        ? transactionHistoryModel.getName()
                        : tvPerformer.getContext().getString(R.string.format_transaction_performer,
                                transactionHistoryModel.getName(), transactionHistoryModel.getUserPhone()));
            } else if (transactionHistoryModel.getMethod().equals("purchase")) {
                tvType.setText(R.string.method_purchase);
            }

            // Visibility is set directly, without animation, so that the bound row matches the
            // model at once.
            if (transactionHistoryModel.isExpanded()) {
                showDetailViews();
            } else {
                hideDetailViews();
            }
        }

        /**
         * Parses a "yyyy-MM-dd HH:mm:ss" server string, converts it with
         * Utils.getLocalDateFromServerDate, and formats it as day, short month, year and 12-hour
         * time. Returns an empty string if parsing fails.
         */
        private String getLocalDateString(String serverDateString) {
            SimpleDateFormat incoming = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat formatedDate = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.getDefault());
            String str = "";
            try {
                str = formatedDate.format(Utils.getLocalDateFromServerDate(incoming.parse(serverDateString)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        public void onCheckedChange(View toggle, boolean isChecked) {
            if (toggle.getId() == R.id.btn_toggle_view) {
                // The flag is written to the model so that later binds of this position restore
                // the same state.
                transactionHistoryModels.get(getAdapterPosition() - 1).setExpanded(isChecked);
                if (isChecked) {
                    boolean isCreditTransfer = TextUtils.equals(transactionHistoryModels.get(getAdapterPosition() - 1).getMethod(),
                            "p2p_transfer");
                    // The performer section is shown only for p2p transfers, the same rule
                    // showDetailViews uses.
                    llPerformer.setVisibility(isCreditTransfer ? View.VISIBLE : View.GONE);
                    ViewAnimationUtils.expand(llExpandView);
                    // Scrolling waits 300 ms after the expand animation starts, so the grown row
                    // is scrolled into view.
                    llExpandView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter position is read when the runnable runs, not when it is
                            // posted.
                            mRecycler.smoothScrollToPosition(getAdapterPosition());
                        }
                    }, 300);
                } else {
                    ViewAnimationUtils.collapse(llExpandView);
                }
            }
        }

        /**
         * An instant, non-animated version of the expand path, used while binding.
         */
        private void showDetailViews() {
            boolean isCreditTransfer = TextUtils.equals(transactionHistoryModels.get(getAdapterPosition() - 1).getMethod(),
                    "p2p_transfer");
            llPerformer.setVisibility(isCreditTransfer? View.VISIBLE: View.GONE);
            llExpandView.setVisibility(View.VISIBLE);
        }

        private void hideDetailViews() {
            llExpandView.setVisibility(View.GONE);
        }
    }
}
