/*
 * Serializable holder for one office: address and contact fields, Chinese and English city and
 * country names, a tag string and an int officeId. isLocal reads officeId 0 as an office that has
 * no id yet.
 */
package com.syrono.bean;

import java.io.Serializable;

/**
 * A lawyer's office. Offices added on this device and not yet sent have no officeId.
 */
public class OfficeBean implements Serializable {

	private String city_cnName;
	private String street;
	private String telephone;
	private String fax;
	private String email;
	/**
	 * 0 until set; isLocal depends on this default, so an office that is given id 0 also counts as
	 * local.
	 */
	private int officeId;
	private String city_EnName;
	private String country_cnName;
	private String country_EnName;
	/**
	 * A free string that this class gives no meaning.
	 */
	private String tag;

	public String getCity_cnName() {
		return city_cnName;
	}

	public void setCity_cnName(String city_cnName) {
		this.city_cnName = city_cnName;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getOfficeId() {
		return officeId;
	}

	public void setOfficeId(int officeId) {
		this.officeId = officeId;
	}

	public void setCity_EnName(String city_EnName) {
		this.city_EnName = city_EnName;
	}

	public void setCountry_cnName(String country_cnName) {
		this.country_cnName = country_cnName;
	}

	public void setCountry_EnName(String country_EnName) {
		this.country_EnName = country_EnName;
	}

	public String getCity_EnName() {
		return city_EnName;
	}

	public String getCountry_cnName() {
		return country_cnName;
	}

	public String getCountry_EnName() {
		return country_EnName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * True exactly when officeId is still the int default 0. For example, a new OfficeBean with
	 * only its address filled in is local until setOfficeId(17) makes this return false.
	 */
	public boolean isLocal() {
		return officeId == 0;
	}
}
