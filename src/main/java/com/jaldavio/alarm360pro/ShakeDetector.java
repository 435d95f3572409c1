package com.jaldavio.alarm360pro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the shakes it detects in accelerometer events. A shake is a reading above UMBRAL_G times
 * gravity, at least PAUSA_ENTRE_SACUDIDAS ms after the previous one by the events' timestamps;
 * onShake gets the number of shakes in a row, which starts again after REINICIO_CUENTA ms without
 * one.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float UMBRAL_G = 2.5f;
    private static final int PAUSA_ENTRE_SACUDIDAS = 500;
    private static final int REINICIO_CUENTA = 3000;

    private OnShakeListener listener;
    private long ultimaSacudida;
    private int cuenta;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double fuerzaG = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (fuerzaG > UMBRAL_G) {
            long ahora = event.timestamp / 1000000;
            if (ahora - ultimaSacudida < PAUSA_ENTRE_SACUDIDAS) {
                return;
            }
            if (ahora - ultimaSacudida > REINICIO_CUENTA) {
                cuenta = 0;
            }
            ultimaSacudida = ahora;
            cuenta++;
            listener.onShake(cuenta);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
