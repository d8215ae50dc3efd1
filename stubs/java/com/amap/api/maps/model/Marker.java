// Stand-in for the AMap maps SDK's Marker: its position (settable from any thread), kept on its map until
// remove(); the rotation is taken and not kept.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> owner;
	private volatile LatLng position;
	private volatile boolean removed;

	/** owner: the map's marker list, which holds this marker until remove(). */
	public Marker(List<Marker> owner) {
		this.owner = owner;
		owner.add(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setRotateAngle(float rotateAngle) {
	}

	public boolean isRemoved() {
		return removed;
	}

	public void remove() {
		removed = true;
		owner.remove(this);
	}
}
