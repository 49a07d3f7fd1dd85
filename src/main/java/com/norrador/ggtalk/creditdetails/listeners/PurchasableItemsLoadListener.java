/*
 * Single-method callback that reports a load outcome as one boolean flag.
 */
package com.norrador.ggtalk.creditdetails.listeners;

public interface PurchasableItemsLoadListener {
    void onItemsLoaded(boolean isSuccess);
}
