/*
 * Binds to SinchService for the activity's lifetime and hands the binder to subclasses. Binding
 * starts in onCreate and is undone in onDestroy. The connection callbacks store or clear the
 * binder only for SinchService's component, then call the no-argument hooks that subclasses
 * override. getSinchBinder returns null before the connection and after a disconnect.
 */
package com.norrador.ggtalk.call.view.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.call.presenter.SinchService;

public abstract class SinchBaseActivity extends BaseActivity implements ServiceConnection {

	private static final String TAG = "SinchBaseActivity";
	private SinchService.SinchBinder mSinchBinder;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
	}

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unbindService(this);	
    }
    
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		Log.d(TAG, "onServiceConnected() called with: componentName = [" + componentName + "], iBinder = [" + iBinder + "]");
		// Checking the component class means a connection from any other service leaves the binder
		// untouched.
		if (SinchService.class.getName().equals(componentName.getClassName())) {
			mSinchBinder = (SinchService.SinchBinder) iBinder;
			onServiceConnected();
		}
	}

	public void onServiceConnected() {
		// for subclasses
	}

	public void onServiceDisconnected() {
		// for subclasses
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		if (SinchService.class.getName().equals(componentName.getClassName())) {
			mSinchBinder = null;
			onServiceDisconnected();
		}
	}
	
	public SinchService.SinchBinder getSinchBinder() {
		return mSinchBinder;
	}

}
