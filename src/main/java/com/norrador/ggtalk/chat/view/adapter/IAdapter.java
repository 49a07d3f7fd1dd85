/*
 * Contract for list-backed adapters: positional item access, bulk setting, clearing and counting.
 */
package com.norrador.ggtalk.chat.view.adapter;

import java.util.List;

public interface IAdapter<T> {

    void clear(boolean notify);

    T getItem(int position);

    void setItems(List<T> items);

    List<T> getItems();

    int getItemCount();

}
