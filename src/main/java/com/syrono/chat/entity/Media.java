/*
 * Holds the string that names the video media type.
 */
package com.syrono.chat.entity;

/**
 * 媒体类型，BaseActivity.callback(videoName, videoLength, type)的type。
 */
public class Media {

	public static String MEDIA_TYPE_VIDEO = "video";
}
