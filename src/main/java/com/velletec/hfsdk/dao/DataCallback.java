/*
 * Result pair for DataRequestManager.loadData: the body String on success, the exception message
 * on failure.
 */
package com.velletec.hfsdk.dao;

public interface DataCallback {

	void processDataSuccess(Object data);

	void processDataFail(Object data);
}
