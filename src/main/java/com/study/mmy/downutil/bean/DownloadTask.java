package com.study.mmy.downutil.bean;

import java.io.File;

/**
 * CONTRACT SKELETON (issue 6 fills it in): the public members below are what other packages use.
 */
public class DownloadTask {

	public DownloadTask(String id, String url, File file) {
	}

	public String getId() {
		return null;
	}

	public String getUrl() {
		return null;
	}

	public File getFile() {
		return null;
	}

	public int getErrorCode() {
		return 0;
	}
}
