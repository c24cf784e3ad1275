/*
 * Turns accelerometer samples into a shake callback. A sample counts as a jump when x+y+z differs
 * from the last counted sample's sum by more than 10. Three jumps, each within 300 ms of the
 * previous one and the third within 400 ms of the first, call onShake and reset the state; a
 * longer gap also resets it. For example, jumps at 0, 150 and 300 ms fire, but jumps at 0, 250 and
 * 500 ms do not.
 */
package destiny.gallerylocker.calculator;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
	private float lastX = 0, lastY = 0, lastZ = 0;
	private int shakeCount = 0;
	private OnShakeListener listener;
	private long firstShakeTime = 0,windowStart;

	private void resetShakeState() {
		firstShakeTime = 0;
		shakeCount = 0;
		windowStart = 0;
		lastX = lastY = lastZ = 0;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public interface OnShakeListener {
		public void onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float sum = x + y + z;
		float delta = Math.abs(sum - lastX - lastY - lastZ);
		if (delta > 10) {

			long now = System.currentTimeMillis();

			if (firstShakeTime == 0) {
				firstShakeTime = now;
				windowStart=now;
			}
			// consecutive jumps must follow each other within 300 ms
			if ((now - windowStart) < 300) {
				windowStart = now;

				shakeCount++;
				lastX = x;
				lastY = y;
				lastZ = z;
				if (shakeCount >= 3) {

					if ((now - firstShakeTime) < 400) {
						listener.onShake();
						resetShakeState();
					}
				}
			} else {
				resetShakeState();
			}
		}
	}
}
