/*
 * Blanks the screen while the proximity sensor reports something near by acquiring a
 * proximity-screen-off wake lock, and releases the lock when the reading turns far. The
 * constructor looks up the sensor and creates the wake lock up front. Callers then pair
 * registerSensorListener with unRegisterSensorListener. Unregistering also releases any held lock,
 * so the screen is not left off after the listener stops. Without a proximity sensor, registration
 * does nothing and the lock is never acquired.
 */
package com.norrador.ggtalk.call.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

public class SensorHandler implements SensorEventListener {
    private static final String TAG = "SensorHandler";

    private Context context;

    private PowerManager powerManager;
    private SensorManager sensorManager;
    private PowerManager.WakeLock wakeLock;
    private Sensor proximitySensor = null;
    /**
     * Default flag, kept when the reflective lookup in initializeWakeLock throws.
     */
    private int wakeLockFlag = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

    public SensorHandler(Context context) {
        this.context = context;
        initProximitySensor();
        initializeWakeLock();
    }

    private void initProximitySensor(){
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if(sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null){
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }else {
            Log.e(TAG, "initProximitySensor() No Proximity Sensor Found");
        }
    }

    private void initializeWakeLock() {
        // Read the flag at runtime; keep the default if the lookup fails
        try {
            //noinspection JavaReflectionMemberAccess
            wakeLockFlag = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }
        powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(wakeLockFlag, TAG);
    }

    /**
     * Does nothing when no proximity sensor was found, and readings arrive in onSensorChanged at
     * the normal delay rate.
     */
    public void registerSensorListener(){
        if(sensorManager != null && proximitySensor != null){
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * This stops sensor updates and releases a wake lock held at that moment.
     */
    public void unRegisterSensorListener(){
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
        }
        turnOnScreen();
    }

    private void turnOnScreen(){
        // The isHeld checks keep acquire and release balanced. Without them, a run of repeated
        // near or far readings would stack acquisitions on the lock or release one that is not
        // held.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Acquires with no timeout, so the lock stays held until a far reading or
     * unRegisterSensorListener releases it.
     */
    private void turnOffScreen(){
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below the sensor's maximum range counts as near. Any other reading turns the screen back on.
        if(event.values[0] < event.sensor.getMaximumRange()){//near
            turnOffScreen();
        }else {//far
            turnOnScreen();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
