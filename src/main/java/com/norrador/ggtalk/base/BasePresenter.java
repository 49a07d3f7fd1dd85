/*
 * Gives presenters the application context from App, never an activity.
 */
package com.norrador.ggtalk.base;

import android.content.Context;

public class BasePresenter {

    public Context getAppContext() {
        return App.getInstance().getApplicationContext();
    }
}
