/*
 * Callback that receives a clicked position together with an untyped item object.
 */
package com.norrador.ggtalk.creditdetails.listeners;

public interface RecyclerItemClickListener {
    void onClick(int position, Object object);
}
