package com.syrono.chat.http;

/**
 * Form parameters: a url-encoded form, or multipart once a File is put. toString() gives
 * "key=value&...".
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
