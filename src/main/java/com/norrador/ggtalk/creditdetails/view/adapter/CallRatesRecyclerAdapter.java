/*
 * Lists call rates per carrier under a fixed header row. The list has one more row than the data:
 * position 0 is the header and each later position p shows data item p − 1. setData must supply a
 * non-null list before the RecyclerView first asks for a count, because getItemCount reads the
 * list directly.
 */
package com.norrador.ggtalk.creditdetails.view.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.creditdetails.models.CreditsCallRatesResponse;
import com.norrador.ggtalk.utility.Truss;

import java.util.List;

public class CallRatesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CallRatesRecyclerAdapter";

    private List<CreditsCallRatesResponse.Data> mCallRatesModel;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id itself, so it is inflated directly; position 0,
        // for example, inflates row_text_header.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.row_text_header) {
            v.setTag("header");
            return new CallRatesHeaderViewHolder(v);
        } else {
            return new CallRatesViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CallRatesViewHolder) {
            ((CallRatesViewHolder) holder).bindTo();
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so three rates give four rows.
        return mCallRatesModel.size()+1;
    }

    public void setData(List<CreditsCallRatesResponse.Data> mCallRatesModel) {
        this.mCallRatesModel = mCallRatesModel;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.row_text_header;
        } else {
            return R.layout.row_credits_call_rates;
        }
    }

    class CallRatesViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCallRatesMedium;
        private TextView tvCallRatesAmounts;

        CallRatesViewHolder(View itemView) {
            super(itemView);
            tvCallRatesMedium = itemView.findViewById(R.id.tv_call_rate_medium);
            tvCallRatesAmounts = itemView.findViewById(R.id.tv_call_rates_amount);
        }

        void bindTo() {
            // Subtracting one skips the header, so adapter position 1 shows the first carrier.
            tvCallRatesMedium.setText(mCallRatesModel.get(getAdapterPosition()-1).getCarrier());
            Truss truss = new Truss();
            // Builds the rate in colorPrimary followed by a red asterisk; a rate that prints as 2
            // reads "2 Credits/min*".
            truss.pushSpan(new ForegroundColorSpan(tvCallRatesMedium.getContext().getResources().getColor(R.color.colorPrimary)))
                    .append(mCallRatesModel.get(getAdapterPosition() - 1).getRate().toString() + " Credits/min")
                    .popSpan()
                    .pushSpan(new ForegroundColorSpan(Color.RED))
                    .append("*")
                    .popSpan();
            tvCallRatesAmounts.setText(truss.build());
        }
    }

    class CallRatesHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_header;

        CallRatesHeaderViewHolder(View itemView) {
            super(itemView);
            tv_header = itemView.findViewById(R.id.tv_credit_header);
            // The header text never changes, so it is set once here and onBindViewHolder leaves
            // header holders alone.
            tv_header.setText(R.string.call_rates_header);
        }
    }
}
