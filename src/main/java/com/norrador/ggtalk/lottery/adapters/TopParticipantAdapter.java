/*
 * Backs a RecyclerView of top lottery participants. It inflates one participant row per TopUser
 * and has TopParticipantVH bind that user. The list is empty until updateList swaps in new data.
 */
package com.norrador.ggtalk.lottery.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.lottery.models.top_participants.TopUser;
import com.norrador.ggtalk.lottery.view_holder.TopParticipantVH;

import java.util.ArrayList;
import java.util.List;

public class TopParticipantAdapter extends RecyclerView.Adapter {

    private List<TopUser> userList = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lottery_participant, parent, false);
        return new TopParticipantVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TopUser user = userList.get(position);

        // The cast holds because onCreateViewHolder only ever creates TopParticipantVH.
        TopParticipantVH viewHolder = (TopParticipantVH) holder;
        viewHolder.bindData(user);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Stores the given list reference and refreshes all rows. Passing null would make getItemCount
     * throw.
     */
    public void updateList(List<TopUser> userList) {
        this.userList = userList;
        notifyDataSetChanged();
    }
}
