package com.syrono.chat.http;

/**
 * The app's HTTP client: android-async-http's client, used through this package's RequestParams
 * and response handlers. post/get run on its thread pool; cancelRequests(context, true) cancels
 * the requests started with that context.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
