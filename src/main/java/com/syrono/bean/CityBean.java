/*
 * Plain holder for a city with an int id, Chinese and English names and a sortLetters string. It
 * has no logic, and id stays 0 until it is set.
 */
package com.syrono.bean;

/**
 * A city of the city tables.
 */
public class CityBean {

	private int id;
	private String cnName;
	private String enName;
	private String sortLetters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
