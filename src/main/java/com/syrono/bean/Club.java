/*
 * Describes one club as a Serializable value object whose every field is text, counts included,
 * with a list of vice-manager ids kept beside a single vice-manager string. Most strings default
 * to empty and two counters default to "0", so reads before any setter return a value rather than
 * null; only viceManagerUserList starts as null. Accessor names do not always match field names,
 * which matters to tools that map by one or the other.
 */
package com.syrono.bean;

import java.io.Serializable;
import java.util.List;

public class Club implements Serializable {
	/**
	 * Fixed at 1, so changing fields does not alter the stream version by itself; a change that
	 * breaks reading older serialized clubs has to be handled by hand.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String cnName = "";
	private String egName = "";
	private String desc = "";

	private String managerUserId = "";
	private String viceManagerUser = "";
	private String createId = "";
	/**
	 * memberCount and undeterminedUserNum start as "0", while articleCount and themeCount start
	 * empty, so code parsing the counts as numbers must allow for an empty string.
	 */
	private String memberCount = "0";
	private String logo = "";
	private String category = "";
	private String jointype = "";
	private String visitlimit = "";
	private String postLimit = "";
	private String articleCount = "";
	private String themeCount = "";
	private String createTime = "";
	private String userType = "";
	/**
	 * Separate from viceManagerUser; no code here keeps the two consistent.
	 */
	private List<String> viceManagerUserList = null;
	private String undeterminedUserNum = "0";

	public String getUndeterminedUserNum() {
		return undeterminedUserNum;
	}

	public void setUndeterminedUserNum(String undeterminedUserNum) {
		this.undeterminedUserNum = undeterminedUserNum;
	}

	public void setId(String clubId) {
		this.id = clubId;
	}

	public void setCnName(String cName) {
		this.cnName = cName;
	}

	/**
	 * Writes egName; likewise setDescrpiton writes desc, setViceManagerUserId writes
	 * viceManagerUser, and setJoinType and setVisitLimit write jointype and visitlimit, so
	 * accessor-based mappers see property names such as EName and descrpiton rather than the field
	 * names.
	 */
	public void setEName(String name) {
		this.egName = name;
	}

	public void setDescrpiton(String des) {
		this.desc = des;
	}

	public void setManagerUserId(String manager) {
		this.managerUserId = manager;
	}

	public void setViceManagerUserId(String manager) {
		this.viceManagerUser = manager;
	}

	public void setMemberCount(String count) {
		this.memberCount = count;
	}

	public void setArticleCount(String count) {
		this.articleCount = count;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setCreateTime(String time) {
		this.createTime = time;
	}

	public void setCreateId(String create) {
		this.createId = create;
	}

	public void setCategory(String categ) {
		this.category = categ;
	}

	public void setJoinType(String join) {
		this.jointype = join;
	}

	public void setVisitLimit(String limit) {
		this.visitlimit = limit;
	}

	public void setUserType(String type) {
		this.userType = type;
	}

	public void setPostLimit(String limit) {
		this.postLimit = limit;
	}

	public void setThemeCount(String count) {
		this.themeCount = count;
	}

	public String getId() {
		return id;
	}

	public String getCnName() {
		return cnName;
	}

	public String getEName() {
		return egName;
	}

	public String getDescrpiton() {
		return desc;
	}

	public String getManagerUserId() {
		return managerUserId;
	}

	public String getViceManagerUserId() {
		return viceManagerUser;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public String getArticleCount() {
		return articleCount;
	}

	public String getLogo() {
		return logo;
	}

	public String getCreateId() {
		return createId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCategory() {
		return category;
	}

	public String getJoinType() {
		return jointype;
	}

	public String getVisitLimit() {
		return visitlimit;
	}

	public String getUserType() {
		return userType;
	}

	public String getPostLimit() {
		return postLimit;
	}

	public String getThemeCount() {
		return themeCount;
	}

	public List<String> getViceManagerUserList() {
		return viceManagerUserList;
	}

	public void setViceManagerUserList(List<String> viceManagerUserList) {
		this.viceManagerUserList = viceManagerUserList;
	}

	@Override
	public String toString() {
		// Prints every field, including the vice-manager list through its own toString.
		return "Club [id=" + id + ", cnName=" + cnName + ", egName=" + egName
				+ ", desc=" + desc + ", managerUserId=" + managerUserId
				+ ", viceManagerUser=" + viceManagerUser + ", createId="
				+ createId + ", memberCount=" + memberCount + ", logo=" + logo
				+ ", category=" + category + ", jointype=" + jointype
				+ ", visitlimit=" + visitlimit + ", postLimit=" + postLimit
				+ ", articleCount=" + articleCount + ", themeCount="
				+ themeCount + ", createTime=" + createTime + ", userType="
				+ userType + ", viceManagerUserList=" + viceManagerUserList
				+ ", undeterminedUserNum=" + undeterminedUserNum + "]";
	}

}
