/*
 * Serializable holder for a lawyer: avatar URL, name, office, website, description, business,
 * approval state and id. It also carries a list of OfficeBean plus flat address and contact fields
 * for a single office. Since it is Serializable, it can travel as an Intent extra with its office
 * list, because OfficeBean is Serializable as well.
 */
package com.syrono.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A lawyer's application (join form) or one of a lawyer's offices (office tabs).
 */
public class LawBean implements Serializable {

	private String lawIconUrl;
	private String lawName;
	private String office;
	private String website;
	private String description;
	private String business;
	private String approval_state;
	/**
	 * 0 until set.
	 */
	private int laywerId;
	/**
	 * Null until set; it is serialized together with the bean, so the list type and its elements
	 * have to be Serializable too.
	 */
	private List<OfficeBean> officeInfolist;
	/**
	 * These fields repeat OfficeBean's city name, street, telephone, fax and email, so one LawBean
	 * can describe a single office directly, without an OfficeBean.
	 */
	private String city_cnName;
	private String street;
	private String telephone;
	private String fax;
	private String email;
	/**
	 * country_cNname, city, country and tabId have setters only in this class, so nothing here
	 * reads them back.
	 */
	private String country_cNname;
	private String city;
	private String country;
	/**
	 * 0 until set.
	 */
	private int tabId;

	public String getLawIconUrl() {
		return lawIconUrl;
	}

	public void setLawIconUrl(String lawIconUrl) {
		this.lawIconUrl = lawIconUrl;
	}

	public String getLawName() {
		return lawName;
	}

	public void setLawName(String lawName) {
		this.lawName = lawName;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getApproval_state() {
		return approval_state;
	}

	public void setApproval_state(String approval_state) {
		this.approval_state = approval_state;
	}

	public int getLaywerId() {
		return laywerId;
	}

	public void setLaywerId(int laywerId) {
		this.laywerId = laywerId;
	}

	public List<OfficeBean> getOfficeInfolist() {
		return officeInfolist;
	}

	public void setOfficeInfolist(List<OfficeBean> officeInfolist) {
		this.officeInfolist = officeInfolist;
	}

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

	public void setCountry_cNname(String country_cNname) {
		this.country_cNname = country_cNname;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}
}
