/*
 * Keeps five static lists of OfficeBean shared across the whole process; getinstance lazily
 * creates one instance, which carries no state of its own because every list is static and
 * reachable without it.
 */
package com.syrono.bean;

import java.util.ArrayList;
import java.util.List;

public class OfficeInfoClass {
	
	public static List<OfficeBean> lawBeanList= new ArrayList<OfficeBean>();
	public static List<OfficeBean> netLawList= new ArrayList<OfficeBean>();
	public static List<OfficeBean> addNewOfficeList= new ArrayList<OfficeBean>();
	public static List<OfficeBean> delLawbeanList= new ArrayList<OfficeBean>();
	public static List<OfficeBean> modifyBeanList= new ArrayList<OfficeBean>();

	private static OfficeInfoClass instance=null;

	public static OfficeInfoClass getinstance()
	{
		if(null==instance){
			instance=new OfficeInfoClass();
		}
		return instance;
	}

}
