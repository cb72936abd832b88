/*
 * Groups a list of CityItemBean under a name and an Ename, filled either by setters or by the
 * three-argument constructor.
 */
package com.syrono.bean;

import java.util.List;

public class ProvienceBean {
	private String Ename;
	private String name;
	private List<CityItemBean> list;

	public ProvienceBean() {
		super();
	}
	
	

	public ProvienceBean(String ename, String name, List<CityItemBean> list) {
		super();
		// Assigns without this because the field Ename differs from the parameter ename only by
		// case.
		Ename = ename;
		this.name = name;
		this.list = list;
	}



	public String getEname() {
		return Ename;
	}

	public void setEname(String ename) {
		Ename = ename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityItemBean> getList() {
		return list;
	}

	public void setList(List<CityItemBean> list) {
		this.list = list;
	}
	
	
	

}
