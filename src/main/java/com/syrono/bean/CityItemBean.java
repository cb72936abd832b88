/*
 * Holds a city's name and ename; both are null until set, and the class has no logic.
 */
package com.syrono.bean;

/**
 * A city of a province (province_data.xml).
 */
public class CityItemBean {

	private String name;
	private String ename;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}
}
