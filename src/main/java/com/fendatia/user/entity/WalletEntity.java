/*
 * One coupon in the wallet: id, code, title, remark, conditions, a species id and a whole-number
 * amount, plus failure_time and its converted text failure_time_convert.
 */
package com.fendatia.user.entity;

public class WalletEntity {
	private String id;
	private String coupon_code;
	/**
	 * An int, like the amount extra PayActivity reads from the coupon picker, so fractional
	 * amounts cannot be held.
	 */
	private int amount;
	private String failure_time;
	private String title;
	private String remark;
	/**
	 * Kept apart from failure_time; setting one does not update the other.
	 */
	private String failure_time_convert;
	private String conditions;
	private int coupon_species_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setFailure_time(String failure_time) {
		this.failure_time = failure_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getFailure_time_convert() {
		return failure_time_convert;
	}

	public void setFailure_time_convert(String failure_time_convert) {
		this.failure_time_convert = failure_time_convert;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public int getCoupon_species_id() {
		return coupon_species_id;
	}

	public void setCoupon_species_id(int coupon_species_id) {
		this.coupon_species_id = coupon_species_id;
	}
}
