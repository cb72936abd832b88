/*
 * Holds a user's avatar as a loaded Drawable and as an icon URL, two id strings and an online
 * state kept as text, all through plain accessors with no logic between them.
 */
package com.syrono.bean;

import android.graphics.drawable.Drawable;

public class MyFriend {
	
    private Drawable drawable;
    private String iconURL;
    private String userID;
    private String isOnline;
    private String num_userID;
	@Override
	public String toString() {
		// Embeds the result of the Drawable's toString, not the image itself.
		return "MyFriend [drawable=" + drawable + ", iconURL=" + iconURL + ", userID=" + userID
				+ ", isOnline=" + isOnline + ", num_userID="
				+ num_userID + "]";
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public String getIconURL() {
		return iconURL;
	}
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
	public String getNum_userID() {
		return num_userID;
	}
	public void setNum_userID(String num_userID) {
		this.num_userID = num_userID;
	}
}
