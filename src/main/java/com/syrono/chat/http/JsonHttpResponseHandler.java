/*
 * Adapts the raw byte callbacks of android-async-http into typed JSON callbacks: the body is
 * decoded as UTF-8, parsed once, and sent on by the type of its top-level value.
 */
package com.syrono.chat.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the reply as JSON. All callbacks run on the main thread: onSuccess(JSONObject) or
 * onSuccess(JSONArray) for a JSON reply; onFailure(Throwable, String) with the body for a
 * connection or HTTP error or a reply that is not JSON (by default it calls onFailure(Throwable));
 * then onFinish(). onProgress(current, total) reports upload and download progress.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public JsonHttpResponseHandler() {
		// Passing the main Looper makes every callback, success or failure, run on the UI thread,
		// so subclasses may touch views directly.
		super(Looper.getMainLooper());
	}

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(JSONArray response) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	public void onFailure(Throwable error) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body becomes an empty string, which the tokener rejects with a JSONException, so
		// an empty 2xx reply ends in onFailure and not in onSuccess.
		String text = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
		try {
			// nextValue also yields strings, numbers, booleans and JSONObject.NULL; any such
			// top-level value falls to the else branch as a failure.
			Object json = new JSONTokener(text).nextValue();
			if (json instanceof JSONObject) {
				onSuccess((JSONObject) json);
			} else if (json instanceof JSONArray) {
				onSuccess((JSONArray) json);
			} else {
				onFailure(new JSONException("Not a JSON object or array: " + text), text);
			}
		} catch (JSONException e) {
			onFailure(e, text);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Unlike the success path, a missing body is passed on as null, not as an empty string.
		onFailure(error, responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8));
	}
}
