/*
 * Row holder for one top participant. It keeps two text views and bindData writes the user id and
 * a formatted ticket count into them.
 */
package com.norrador.ggtalk.lottery.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.lottery.models.top_participants.TopUser;

public class TopParticipantVH extends RecyclerView.ViewHolder {

    private TextView tvUserId;
    private TextView tvTicketCount;

    public TopParticipantVH(View itemView) {
        super(itemView);
        tvUserId = itemView.findViewById(R.id.tvUserId);
        tvTicketCount = itemView.findViewById(R.id.tv_ticket_count_for_already_have_state);
    }

    public void bindData(TopUser user) {
        // The total is put into the bought_x_tickets string resource, so a total of 3 fills that
        // resource's placeholder with 3.
        String boughtTickets = tvUserId.getContext().getString(R.string.bought_x_tickets, user.getTotalTicket());
        tvUserId.setText(user.getUserId());
        tvTicketCount.setText(boughtTickets);
    }
}
