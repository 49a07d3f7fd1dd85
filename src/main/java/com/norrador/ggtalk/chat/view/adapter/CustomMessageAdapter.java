/*
 * Binds message cells from the item list into MessageViewHolders, all using the view_messages_cell
 * layout, and marks only the cell at previousSelectedPosition as selected.
 */
package com.norrador.ggtalk.chat.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.view.cell.Cell;
import com.norrador.ggtalk.chat.view.view_holder.MessageViewHolder;

import java.util.List;

public class CustomMessageAdapter extends ListAdapter<Cell> {
    /**
     * Reset to NO_POSITION whenever setItems replaces the list, so a selection never carries over
     * to new data.
     */
    public int previousSelectedPosition = RecyclerView.NO_POSITION;

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns a layout resource id, so viewType is inflated directly as the
        // layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new MessageViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        Cell cell = getItem(holder.getAdapterPosition());
        // selected is recomputed on each bind, so a change to previousSelectedPosition shows once
        // the affected rows are rebound.
        cell.selected = previousSelectedPosition == position;
        messageViewHolder.setCell(cell);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        if (messageViewHolder.getCell() != null) {
            // Lets the bound cell react when its row leaves the window; holders with no cell yet
            // are skipped.
            messageViewHolder.getCell().onDetach();
        }
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);
        this.previousSelectedPosition = RecyclerView.NO_POSITION;
        this.notifyDataSetChanged();
    }

    /**
     * Swaps the list contents in place with no change notification and no selection reset, so the
     * view updates only on a later notify.
     */
    public void clearAndSetItems(List items) {
        this.getItems().clear();
        this.getItems().addAll(items);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.view_messages_cell;
    }
}
