/*
 * Feeds a RecyclerView with previous lottery winners. Each row inflates the previous-winner
 * layout, and a PrevLotteryWinnerVH is handed the PreviousWinner at its position. The list starts
 * empty, so no rows appear until updateAdapterData supplies data.
 */
package com.norrador.ggtalk.lottery.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.lottery.models.lottery_info.PreviousWinner;
import com.norrador.ggtalk.lottery.view_holder.PrevLotteryWinnerVH;

import java.util.ArrayList;
import java.util.List;

public class PrevLotteryWinnerAdapter extends RecyclerView.Adapter {

    private List<PreviousWinner> winners = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_previous_lottery_winner, parent, false);
        return new PrevLotteryWinnerVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PrevLotteryWinnerVH) holder).setData(winners.get(position));
    }

    @Override
    public int getItemCount() {
        return winners.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row. A null list would
     * make getItemCount throw.
     */
    public void updateAdapterData(ArrayList<PreviousWinner> winners) {
        this.winners = winners;
        notifyDataSetChanged();
    }
}
