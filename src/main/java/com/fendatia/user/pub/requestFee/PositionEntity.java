/*
 * Plain holder for one location: coordinates, address and city in public fields; the constructor
 * stores latitude in the field spelled latitue.
 */
package com.fendatia.user.pub.requestFee;

public class PositionEntity{
	public double latitue; //纬度
	public double longitude; //经度
	public String address; //当前城市的地址
	public String city; //当前的城市
	public PositionEntity() {
	}
	public PositionEntity(double latitude, double longtitude, String address, String city) {
		super();
		this.latitue = latitude;
		this.longitude = longtitude;
		this.address = address;
		this.city = city;
	}
}
