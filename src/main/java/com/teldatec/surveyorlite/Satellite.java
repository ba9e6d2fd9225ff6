/*
 * Mutable record for one satellite. The constructor sets only the name and the rest arrive through
 * setters, so until they are set the numbers read 0, the strings null and enabled 1. The nested
 * comparator sorts west to east because west longitudes are negative.
 */
package com.teldatec.surveyorlite;

import java.util.Comparator;

/**
 * A geostationary satellite as read from a satellite list line. Longitude is in degrees, west
 * negative; enabled is 1 or 0.
 */
public class Satellite {

	private String name;
	private double longitude;
	private double altitude;
	private double inclination;
	private String norad;
	private String origin;
	private int enabled = 1;

	public Satellite(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getInclination() {
		return inclination;
	}

	public void setInclination(double inclination) {
		this.inclination = inclination;
	}

	public String getNorad() {
		return norad;
	}

	public void setNorad(String norad) {
		this.norad = norad;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	/**
	 * Orders satellites by ascending longitude, from west to east.
	 */
	public static class LongitudeComparator implements Comparator<Satellite> {
		@Override
		public int compare(Satellite a, Satellite b) {
			// Double.compare gives a total order, placing −0.0 before 0.0 and NaN after all
			// numbers. Equal longitudes compare as 0, so a stable sort keeps their input order.
			return Double.compare(a.getLongitude(), b.getLongitude());
		}
	}
}
