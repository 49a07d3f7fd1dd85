/*
 * Row holder for one previous lottery winner. The constructor looks up the two text views once,
 * and setData fills them from a PreviousWinner each time the row is bound.
 */
package com.norrador.ggtalk.lottery.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.lottery.models.lottery_info.PreviousWinner;

public class PrevLotteryWinnerVH extends RecyclerView.ViewHolder {

    private TextView tvWinnerId;
    private TextView tvWinnerPrize;

    public PrevLotteryWinnerVH(View itemView) {
        super(itemView);

        tvWinnerId = itemView.findViewById(R.id.tvWinnerId);
        tvWinnerPrize = itemView.findViewById(R.id.tvWinnerPrize);
    }

    /**
     * Shows the winner's phone as the identifier and the gift as the prize.
     */
    public void setData(PreviousWinner winner) {
        tvWinnerId.setText(winner.getUserPhone());
        tvWinnerPrize.setText(winner.getGift());
    }
}
