/*
 * Serializable holder for one business-district record: a building name and two integer counts,
 * read and written through plain getters and setters with no checks.
 */
package com.fenmetec.app.model;

import java.io.Serializable;

public class BusinessInfo implements Serializable {
	private String building_name;//商圈
	/**
	 * A primitive int, so it reads 0 until it is set and can never be null.
	 */
	private int office_num;
	private int coffee_num;
	
	public String getBuilding_name() {
		return building_name;
	}
	public void setBuilding_name(String building_name) {
		this.building_name = building_name;
	}
	public int getOffice_num() {
		return office_num;
	}
	public void setOffice_num(int office_num) {
		this.office_num = office_num;
	}
	public int getCoffee_num() {
		return coffee_num;
	}
	public void setCoffee_num(int coffee_num) {
		this.coffee_num = coffee_num;
	}
	
	
}
