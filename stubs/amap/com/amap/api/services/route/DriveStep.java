// Stand-in for the AMap SDK class DriveStep: one leg of a planned drive, with its length in metres.
package com.amap.api.services.route;

public class DriveStep {
	private final float distance;

	DriveStep(float distance) {
		this.distance = distance;
	}

	public float getDistance() {
		return distance;
	}
}
