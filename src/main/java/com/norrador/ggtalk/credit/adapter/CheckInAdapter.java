/*
 * Shows a daily check-in streak as cards, one per entry in the value list of a DailyCheckIn. Each
 * card compares its zero-based position with the current day and today's claim flag to choose a
 * checked, highlighted or plain look. It also shows that day's points and a coin image. updateData
 * swaps in a new DailyCheckIn and redraws every card.
 */
package com.norrador.ggtalk.credit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.model.DailyCheckIn;

public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.MyViewHolder> {

    private DailyCheckIn dailyCheckIn;
    private Context context;


    public CheckInAdapter(DailyCheckIn dailyCheckIn) {
        this.dailyCheckIn = dailyCheckIn;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder, which needs a Context for strings and colors. Binding
        // therefore depends on a holder having been created first.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.checkin_row_item, parent, false);
        return new CheckInAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Positions are zero-based and day labels are one-based, so position 0 shows day 1.
        int day = position + 1;
        holder.checkInParentView.setRadius(10);
        int currentValue = dailyCheckIn.getData().getDailyCheckDetails().getCurrentDay();
        int isClaimed = dailyCheckIn.getData().getDailyCheckDetails().getIsClaimedToday();
        // Reset to the layout defaults first because holders are recycled. Without this, a checked
        // or highlighted card would keep that look when it is reused for a later day.
        holder.checkInIcon.setVisibility(holder.defaultIconVisibility);
        holder.checkInDay.setVisibility(holder.defaultDayVisibility);
        holder.checkInParentView.setCardBackgroundColor(holder.defaultCardColor);
        // Example: with current day 3 and nothing claimed, positions 0 to 2 show the check icon
        // and position 3 (day 4) gets the primary color. Later positions stay plain. If the claim
        // flag is 1, position 3 shows the check icon instead of the color.
        if (position == currentValue) {
            if (isClaimed == 1) {
                holder.checkInIcon.setVisibility(View.VISIBLE);
                holder.checkInDay.setVisibility(View.GONE);
            } else {
                holder.checkInParentView.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }
        } else if (position < currentValue) {
            holder.checkInIcon.setVisibility(View.VISIBLE);
            holder.checkInDay.setVisibility(View.GONE);
        }
        String dayValue = context.getString(R.string.day, day);
        holder.checkInIcon.setImageResource(R.drawable.ic_checkin_icon);
        holder.checkInDay.setText(dayValue);
        // Each position reads its own entry, and that is always in range because the item count is
        // this list's size.
        holder.checkInPoint.setText(String.valueOf(dailyCheckIn.getData().getDailyCheckDetails().getValue().get(position)));

        // Position 4 (day 5) and position 9 (day 10) get their own coin images. Every other day
        // uses the single coin.
        if (position == 4) {
            holder.checkInCoin.setImageResource(R.drawable.double_coin_icon);
        } else if (position == 9) {
            holder.checkInCoin.setImageResource(R.drawable.coins_icon);
        } else {
            holder.checkInCoin.setImageResource(R.drawable.coin_icon);
        }

    }

    @Override
    public int getItemCount() {
        return dailyCheckIn.getData().getDailyCheckDetails().getValue().size();
    }

    public void updateData(DailyCheckIn dailyCheckIn) {
        this.dailyCheckIn = dailyCheckIn;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView checkInIcon, checkInCoin;
        TextView checkInDay, checkInPoint;
        CardView checkInParentView;
        /**
         * Captured from the freshly inflated layout so binding can restore them on every reuse.
         */
        ColorStateList defaultCardColor;
        int defaultIconVisibility, defaultDayVisibility;

        MyViewHolder(View v) {
            super(v);
            checkInParentView = v.findViewById(R.id.checkInParentView);
            checkInIcon = v.findViewById(R.id.checkInIcon);
            checkInCoin = v.findViewById(R.id.checkInCoin);
            checkInDay = v.findViewById(R.id.checkInDay);
            checkInPoint = v.findViewById(R.id.checkInPoint);
            defaultCardColor = checkInParentView.getCardBackgroundColor();
            defaultIconVisibility = checkInIcon.getVisibility();
            defaultDayVisibility = checkInDay.getVisibility();
        }
    }
}
