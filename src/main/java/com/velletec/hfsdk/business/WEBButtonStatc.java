/*
 * Callback told, with an app id, that a download has started.
 */
package com.velletec.hfsdk.business;

public interface WEBButtonStatc {

	void onDownStart(String appId);
}
