/*
 * Contract for views that check connectivity and manage a progress dialog.
 */
package com.norrador.ggtalk.base;

public interface BaseInterface {
    public boolean isInternetHasAndShowToastIfNot();
    public void showProgressDialog(String msg, boolean isCancelable);
    public void cancelProgressDialog();
}
