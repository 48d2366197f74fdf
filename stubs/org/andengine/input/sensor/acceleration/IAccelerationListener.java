// Stand-in for AndEngine's acceleration listener: told of each accelerometer reading.
package org.andengine.input.sensor.acceleration;

public interface IAccelerationListener {
	void onAccelerationAccuracyChanged(AccelerationData data);

	void onAccelerationChanged(AccelerationData data);
}
