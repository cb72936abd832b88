/*
 * Keeps one user's profile as a process-wide singleton: the single instance is built when the
 * class loads, and callers reach it through getInstance or the public instance field. Profile
 * numbers are stored as strings that default to empty, and the avatar Drawable stays null until
 * init supplies a default from the app's resources.
 */
package com.syrono.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talmeria.syrono.R;

public class Person {
  /**
   * Null until either setUserIcon or init runs, so getUserIcon can return null before then.
   */
  private  Drawable userIcon=null;
  private  String userIconUrl="";
  private String instructionText="";
  private  String nickName="";
  private  String userName="";
  private  String shenfen="";
  private String  money="";
  private String  useMoney="";
  private String  loginNum="";
  private String  postArticleNum="";
  private String  experienceNum="";
  private String  myArticleNum="";
  private String myCollectionNum="";
  private String myClubNum="";
  private String myFriendNum="";
  private String myBlackNum="";
  private String myEmailNum="";
  private String  isOnline="";
public String getUserIconUrl() {
	return userIconUrl;
}
public void setUserIconUrl(String userIconUrl) {
	this.userIconUrl = userIconUrl;
}
/**
 * Set only by init and held for as long as the singleton lives.
 */
private Context context;
  
  public Drawable getUserIcon() {
	return userIcon;
}
public void setUserIcon(Drawable userIcon) {
	this.userIcon = userIcon;
}

public String getNickName() {
	return nickName;
}
public void setNickName(String nickName) {
	this.nickName = nickName;
}
public String getUserName() {
	return userName;
}
public void setUserName(String userName) {
	this.userName = userName;
}
public String getShenfen() {
	return shenfen;
}
public void setShenfen(String shenfen) {
	this.shenfen = shenfen;
}
public String getMoney() {
	return money;
}
public void setMoney(String money) {
	this.money = money;
}
public String getUseMoney() {
	return useMoney;
}
public void setUseMoney(String useMoney) {
	this.useMoney = useMoney;
}
public String getLoginNum() {
	return loginNum;
}
public void setLoginNum(String loginNum) {
	this.loginNum = loginNum;
}
public String getPostArticleNum() {
	return postArticleNum;
}
public void setPostArticleNum(String postArticleNum) {
	this.postArticleNum = postArticleNum;
}
public String getExperienceNum() {
	return experienceNum;
}
public void setExperienceNum(String experienceNum) {
	this.experienceNum = experienceNum;
}
public String getMyArticleNum() {
	return myArticleNum;
}
public void setMyArticleNum(String mArticleNum) {
	this.myArticleNum = mArticleNum;
}
public String getMyCollectionNum() {
	return myCollectionNum;
}
public void setMyCollectionNum(String myCollectionNum) {
	this.myCollectionNum = myCollectionNum;
}
public String getMyClubNum() {
	return myClubNum;
}
public void setMyClubNum(String myClubNum) {
	this.myClubNum = myClubNum;
}
public String getMyFriendNum() {
	return myFriendNum;
}
public void setMyFriendNum(String myFriendNum) {
	this.myFriendNum = myFriendNum;
}
public String getMyBlackNum() {
	return myBlackNum;
}
public void setMyBlackNum(String myBlackNum) {
	this.myBlackNum = myBlackNum;
}
public String getMyEmailNum() {
	return myEmailNum;
}
public void setMyEmailNum(String myEmailNum) {
	this.myEmailNum = myEmailNum;
}

public String getInstructionText() {
	return instructionText;
}
public void setInstructionText(String instructionText) {
	this.instructionText = instructionText;
}
public String getIsOnline() {
	return isOnline;
}
public void setIsOnline(String isOnline) {
	this.isOnline = isOnline;
} 

/**
 * Stores the context, then loads the bundled title drawable as the avatar only when none is set,
 * so an icon set earlier through setUserIcon survives; a second call replaces the stored context
 * but not an existing icon. It must run before code that expects getUserIcon to be non-null.
 */
public void init(Context context){
    this.context=context;
    if(userIcon==null){
        userIcon=context.getResources().getDrawable(R.drawable.title);
    }
}
public static Person getInstance() {
    return instance;
}
/**
 * Created eagerly during class initialization, so getInstance returns this object unless the
 * public field is reassigned.
 */
public static Person instance = new Person();
/**
 * Private, so no second profile can be built; every caller shares this one object and sees the
 * others' writes.
 */
private Person() {

}

}
