/*
 * Shows a bold header and then one tappable row per purchasable pack, and passes the tapped pack's
 * SKU and type to a listener. Before setData runs, the adapter reports the row count given to its
 * constructor, so that many rows appear with their text unbound, because bindTo skips them while
 * the list is null. setData then supplies the real list and its size. Row p maps to list item p −
 * 1.
 */
package com.norrador.ggtalk.creditdetails.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elyeproj.loaderviewlibrary.LoaderTextView;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.creditdetails.models.PurchasableItemModel;

import java.util.ArrayList;

public class PurchaseItemsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PurchaseItemsRecyclerAd";

    private PurchaseItemClickListener listener;
    /**
     * Counts rows without the header. It starts as the constructor's count and becomes the list
     * size after setData.
     */
    private int itemCount;
    private ArrayList<PurchasableItemModel> purchasableItemModels;

    public PurchaseItemsRecyclerAdapter(PurchaseItemClickListener listener, int itemCount) {
        this.listener = listener;
        this.itemCount = itemCount;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if(viewType == R.layout.row_text_header_bold){
            return new HeaderViewHolder(v);
        }
        return new PurchaseItemsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Item rows are bound with their position shifted by one for the header, so row 1 binds
        // item 0.
        if(holder instanceof HeaderViewHolder){
            ((HeaderViewHolder)holder).bindTo();
        }else if(holder instanceof PurchaseItemsViewHolder){
            ((PurchaseItemsViewHolder)holder).bindTo(holder.getAdapterPosition() -1);
        }
    }

    @Override
    public int getItemCount() {
        // Header plus items, but nothing at all when there are no items: 5 items give 6 rows,
        // while 0 items give 0 rows and no lone header.
        return itemCount > 0 ? itemCount + 1 : 0;
    }

    public void setData(ArrayList<PurchasableItemModel> purchasableItemModels) {
        this.purchasableItemModels = purchasableItemModels;
        // The list must be non-null. Its size replaces the placeholder count, and an empty list
        // also removes the header.
        this.itemCount = purchasableItemModels.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return R.layout.row_text_header_bold;
        }else {
            return R.layout.row_purchasable_item;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView tvHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The root of the header layout is itself a TextView, so itemView is cast instead of
            // searched.
            tvHeader = (TextView) itemView;
        }
        void bindTo(){
            tvHeader.setText(R.string.text_select_purchase_pack);
        }
    }

    class PurchaseItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LoaderTextView tvPackTitle;
        private LoaderTextView tvPackCredit;
        private TextView tvPackBonus;
        private LoaderTextView tvPackPrice;
        private LoaderTextView  tvBuyPack;

        PurchaseItemsViewHolder(View itemView) {
            super(itemView);
            tvPackTitle = itemView.findViewById(R.id.tv_pack_title);
            tvPackCredit = itemView.findViewById(R.id.tv_pack_credit);
            tvPackBonus = itemView.findViewById(R.id.tv_pack_bonus);
            tvPackPrice = itemView.findViewById(R.id.tv_pack_price);
            tvBuyPack = itemView.findViewById(R.id.tv_buy_pack);

            itemView.setOnClickListener(this);
        }

        void bindTo(int position) {
            // While the list is null or empty, a placeholder row keeps its views as inflated.
            if (purchasableItemModels != null && !purchasableItemModels.isEmpty()) {
                PurchasableItemModel item = purchasableItemModels.get(position);
                tvPackTitle.setText(item.getName());
                tvPackCredit.setText(tvPackCredit.getContext().getString(R.string.format_purchase_base_credit, item.getBaseCredit()));
                // Visibility is set on every bind because recycled rows may keep an earlier pack's
                // state. A bonus that is null or 0 hides the line and its text is not set.
                tvPackBonus.setVisibility(item.getBonusCredit()!= null && item.getBonusCredit() > 0 ? View.VISIBLE : View.GONE);
                if(tvPackBonus.getVisibility() == View.VISIBLE) {
                    tvPackBonus.setText(tvPackBonus.getContext().getString(R.string.format_purchase_bonus_credit,item.getBonusCredit()));
                }
                tvPackPrice.setText(item.getPrice());
                tvBuyPack.setText(R.string.text_buy);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener is attached to itemView, so this check passes only when the row's root
            // view has the id cl_purchasable_item.
            if (v.getId() == R.id.cl_purchasable_item) {
                // Taps on placeholder rows do nothing, because the list is still null then.
                if (purchasableItemModels != null && !purchasableItemModels.isEmpty()) {
                    if (listener != null) {
                        PurchasableItemModel item = purchasableItemModels.get(getAdapterPosition()-1);
                        listener.onPurchaseItemClicked(item.getSku(),item.getType());
                    }
                }
            }
        }
    }

    public interface PurchaseItemClickListener {
        void onPurchaseItemClicked(String itemId, String itemType);
    }
}
