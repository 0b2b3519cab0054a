/*
 * Callback pair for an asynchronous data load, each side carrying an untyped payload.
 */
package com.GALTARIO.cbsdk.dao;

public interface DataCallback {

	void processDataSuccess(Object obj);

	void processDataFail(Object obj);

}
