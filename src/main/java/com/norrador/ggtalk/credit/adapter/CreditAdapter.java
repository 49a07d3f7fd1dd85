/*
 * Lists the ways to earn credit as rows built once from string resources. A redeem-code row is
 * appended only while the stored redeem flag is 0. Each row shows an icon, name and amount, and a
 * click reports the row position to an ItemClickListener set by the screen. updateRedeem drops a
 * row after redeeming, and updateData rebinds a single row.
 */
package com.norrador.ggtalk.credit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.credit.model.CreditItem;
import com.norrador.ggtalk.store.PrefManager;

import java.util.ArrayList;
import java.util.List;

public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.MyViewHolder> {
    private List<CreditItem> creditItemList;
    private boolean isVideoAvailable = false;
    private ItemClickListener listener;
    private Context context;

    public CreditAdapter(Context context) {
        this.context = context;
        // Context must be assigned before this call, because getCreditItemList reads string
        // resources through it.
        creditItemList = getCreditItemList();
    }

    @NonNull
    @Override
    public CreditAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_row_item, parent, false);
        return new CreditAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditAdapter.MyViewHolder holder, int position) {

        CreditItem creditItem = creditItemList.get(position);
        holder.creditIcon.setImageResource(creditItem.getIcon());
        holder.creditName.setText(creditItem.getName());
        holder.creditAmount.setText(creditItem.getCreditAmount());
        // Only position 1, the daily check-in row in the built order, shows the bottom bar. The
        // else branch hides it again on recycled holders.
        if (position == 1) {
            holder.bottomBar.setVisibility(View.VISIBLE);
        } else {
            holder.bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return creditItemList.size();
    }

    /**
     * Stores the flag and rebinds only the given row through notifyItemChanged.
     */
    public void updateData(int position, boolean isVideoAvailable) {
        this.isVideoAvailable = isVideoAvailable;
        notifyItemChanged(position);
    }

    public void updateRedeem(int position) {
        // A size of 6 means the redeem row is still present. With 5 rows the call does nothing, so
        // calling it again cannot remove another row.
        if (creditItemList.size() == 6) {
            creditItemList.remove(position);
            notifyDataSetChanged();
        }

    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * This order fixes the positions: 0 lottery, 1 check-in, 2 task, 3 video, 4 invite, and 5
     * redeem when present.
     */
    private List<CreditItem> getCreditItemList() {
        List<CreditItem> arrayList = new ArrayList<>();
        arrayList.add(new CreditItem(R.drawable.lucky_winner_icon, context.getString(R.string.daily_lottery), ""));
        arrayList.add(new CreditItem(R.drawable.daily_check_icon, context.getString(R.string.daily_check_In), ""));
        arrayList.add(new CreditItem(R.drawable.daily_task_icon, context.getString(R.string.daily_task), ""));
        arrayList.add(new CreditItem(R.drawable.watch_video_icon, context.getString(R.string.watch_video), ""));
        arrayList.add(new CreditItem(R.drawable.invite_friend_icon, context.getString(R.string.invite_friends), ""));
        // The flag is read only at construction, so a later change shows up only through
        // updateRedeem or a new adapter.
        int isRedeemClaimed = PrefManager.getSharePref().getAInt("is_redeem_claimed", 0);
        if (isRedeemClaimed == 0) {
            arrayList.add(new CreditItem(R.drawable.money_icon, context.getString(R.string.redeem_code), ""));
        }
        return arrayList;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView creditIcon;
        TextView creditName, creditAmount;
        View bottomBar;

        MyViewHolder(View v) {
            super(v);
            creditIcon = v.findViewById(R.id.creditIcon);
            creditName = v.findViewById(R.id.creditName);
            creditAmount = v.findViewById(R.id.creditAmount);
            bottomBar = v.findViewById(R.id.bottomBar);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before the first click. getAdapterPosition returns
                    // the current position, which can be RecyclerView.NO_POSITION (-1) while the
                    // list is being updated.
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    public interface ItemClickListener {
        void onClick(int position);
    }
}
