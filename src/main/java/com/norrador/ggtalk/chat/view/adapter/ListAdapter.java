/*
 * Holds adapter items in one mutable list that lookup, count and every mutation share. Only clear
 * can trigger a redraw, so callers that add, set or remove items must notify the RecyclerView
 * themselves.
 */
package com.norrador.ggtalk.chat.view.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T> extends RecyclerView.Adapter implements IAdapter {

    protected List<T> list = new ArrayList<>();

    @Override
    public void clear(boolean notify) {
        list.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public void setItems(List items) {
        // Appends to the current items instead of replacing them; call clear first to swap the
        // contents.
        this.list.addAll(items);
    }

    public void addItem(T item) {
        list.add(item);
    }

    public void removeItem(int position) {
        list.remove(position);
    }

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
