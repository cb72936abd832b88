/*
 * Writes a download's body into the given file and hands that file to subclass callbacks.
 */
package com.syrono.chat.http;

import java.io.File;

/**
 * Saves a download into a file; subclasses get onSuccess/onFailure with the file.
 */
public abstract class FileAsyncHttpResponseHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {

	public FileAsyncHttpResponseHandler(File file) {
		super(file);
	}
}
