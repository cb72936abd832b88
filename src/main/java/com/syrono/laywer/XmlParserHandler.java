/*
 * Builds a list of provinces, each with its cities, from SAX events on province and city elements.
 * The parser calls startElement for every opening tag, and each province is appended to the list
 * as soon as its tag is seen. getDataList returns that same growing list, so read it after parsing
 * finishes.
 */
package com.syrono.laywer;

import com.syrono.bean.CityItemBean;
import com.syrono.bean.ProvienceBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 assets/province_data.xml: &lt;province name ename&gt; 下的 &lt;city name ename/&gt;.
 */
public class XmlParserHandler extends DefaultHandler {
	private List<ProvienceBean> provinceList = new ArrayList<ProvienceBean>();
	private ProvienceBean provinceBean;

	public List<ProvienceBean> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (qName.equals("province")) {
			// The constructor takes ename first and name second, which is the reverse of the order
			// the city setters use below.
			provinceBean = new ProvienceBean(attributes.getValue("ename"),
					attributes.getValue("name"), new ArrayList<CityItemBean>());
			provinceList.add(provinceBean);
		} else if (qName.equals("city")) {
			CityItemBean cityBean = new CityItemBean();
			cityBean.setName(attributes.getValue("name"));
			cityBean.setEname(attributes.getValue("ename"));
			// Each city is attached to the most recently opened province, so city elements must
			// come after a province element.
			provinceBean.getList().add(cityBean);
		}
	}
}
