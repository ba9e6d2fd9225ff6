/*
 * Immutable holder for the result of computeTargetDetails; its azimuth is the raw bearing, before
 * any adjustment the caller makes south of the equator.
 */
package com.teldatec.pointing;

/**
 * Look angles from a site to a satellite, all in degrees.
 */
public class CFSTargetSatellite {

	private final double elevation;
	private final double skew;
	private final double azimuth;

	public CFSTargetSatellite(double elevation, double skew, double azimuth) {
		this.elevation = elevation;
		this.skew = skew;
		this.azimuth = azimuth;
	}

	public double getElevation() {
		return elevation;
	}

	public double getSkew() {
		return skew;
	}

	public double getAzimuth() {
		return azimuth;
	}
}
