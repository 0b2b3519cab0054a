/*
 * Supplies an AsyncImageApi instance.
 */
package com.GALTARIO.cbsdk.business.image;

import android.content.Context;

import com.GALTARIO.cbsdk.business.AsyncImageApi;

public class ImageApiProvider {

	public static AsyncImageApi getApi(Context con) {
		// Each call creates a new, stateless instance, and the context argument is not used.
		return new AsyncImageApi();
	}

}
