package com.jaldavio.alarm360pro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

/**
 * Tracks the phone's orientation through the accelerometer to detect movement.
 */
public class Movimiento implements SensorEventListener {
	/**
	 * The state codes are 0 for none, 1 for x > 4, 2 for x < -4, 3 for z < 0 and 4 for y < 1.
	 * primerEstado holds the last state reported.
	 */
	int primerEstado = 0, segundoEstado = 0;
	boolean hayMovimiento = false;
	/** Constant value for Shake detection. */
	private static final int SHAKE_THRESHOLD = 800;

	/** Context object. */
	Context context;

	/** Sensormanager object. */
	SensorManager sensorManager;

	/** Last Update object. */
	long lastUpdate;
	PowerManager.WakeLock mWakeLock;
	/** Value of all x, y and z axis. */
	float[] values;
	float last_x, last_y, last_z;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context object.
	 */
	public Movimiento(Context context) {
		this.context = context;

		// A partial wake lock keeps the CPU running while readings arrive. It is held until
		// releaseWakeLock is called.
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		releaseWakeLock();
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PARTIAL_WAKE_LOCK");
		mWakeLock.acquire();

		// This local variable hides the field, which stays null. pararSensor looks the manager up
		// again.
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		Sensor accelerometerSensor = 
            				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            				
		sensorManager.registerListener(
            				this, 
            				accelerometerSensor, 
            				SensorManager.SENSOR_DELAY_NORMAL);
      
        lastUpdate = System.currentTimeMillis(); 

	}

	public void releaseWakeLock() {
		// Release the WakeLock if it is still held
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			// Nulling after release makes repeated calls no-ops.
			mWakeLock = null;
		}
	}

	/**
	 * values stays null until the first accelerometer event, so these getters throw before then.
	 */
	public float valorMovX() {
		return values[0];
	}

	public float valorMovY() {
		return values[1];
	}

	public float valorMovZ() {
		return values[2];
	}

	/**
	 * Reports each orientation change only once: a difference returns true and is then taken as
	 * seen.
	 */
	public boolean hayMovimiento() {
		if (primerEstado != segundoEstado) {
			primerEstado = segundoEstado;
			return true;
		}
		return false;
	}

	public void pararSensor() {
		SensorManager mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.unregisterListener(this);
		releaseWakeLock();

	}


	public void onSensorChanged(SensorEvent event) {
    	
		// check sensor type
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// assign directions
			values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
 
			long actualTime = System.currentTimeMillis();
			// Readings are processed at most once every 100 ms.
			if (actualTime - lastUpdate > 100) {
				long diffTime = actualTime - lastUpdate;
				lastUpdate = actualTime;

				// Checks run in order and only the first match is kept. If nothing matches, the
				// state is unchanged. "< -0" means below zero.
				if (redondea(x, 4)  > 4) {
					if  (primerEstado == 0)
						primerEstado = 1;
					segundoEstado = 1;
				} else
				if (redondea(x, 4)  < -4) {
					if  (primerEstado == 0)
						primerEstado = 2;
					segundoEstado = 2;
				}  else
				if (redondea(z, 4)  < -0) {
					if  (primerEstado == 0)
						primerEstado = 3;
					segundoEstado = 3;

				}	else
				if (redondea(y, 4)  < 1) {
					if  (primerEstado == 0)
						primerEstado = 4;
					segundoEstado = 4;

				}





				// calculate x, y, z speed
				float speed = Math.abs(x + y + z - last_x - last_y - last_z)
						/ diffTime * 10000;

				if (speed > SHAKE_THRESHOLD) {
				}

				// remember last updated activity
				last_x = x;
				last_y = y;
				last_z = z;

			}

		}

	}
	/**
	 * Rounds to decimales places. redondea(4.00004f, 4) is 40000 / 10000 = 4.0, which does not pass
	 * "> 4". Math.round on a float returns an int, so the product saturates beyond about 214748 at
	 * 4 places.
	 */
	private static float redondea(float valor, int decimales) {
		if (decimales == 0) {
			return (float) Math.round(valor);
		} else {
			long factor = 1;
			for (int i = 1; i <= decimales; i += 1)
				factor *= 10;
			return (float) Math.round(factor * valor) / factor;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}



}
