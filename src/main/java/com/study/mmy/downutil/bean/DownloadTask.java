/*
 * Describes one download: fixed id, source URL and target file, plus mutable fields written while
 * the download runs.
 */
package com.study.mmy.downutil.bean;

import java.io.File;

/**
 * 下载任务：地址、保存的文件，以及下载中记下的 ip 与错误
 */
public class DownloadTask {

	/**
	 * Also the key in DownloadManager2's task map and in the DownloadDb tables.
	 */
	private final String id;
	private final String url;
	private final File file;
	private String ip; // 下载服务器的 ip
	/**
	 * Volatile so a value written on a download thread is visible to threads reading it later;
	 * DownloadController resets it to 0 at the start of each run.
	 */
	private volatile int errorCode;
	private String errorMessage;
	private boolean hijackAllowed; // 被劫持（重定向到别的地址）时是否允许继续下载

	public DownloadTask(String id, String url, File file) {
		this.id = id;
		this.url = url;
		this.file = file;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isHijackAllowed() {
		return hijackAllowed;
	}

	public void setHijackAllowed(boolean hijackAllowed) {
		this.hijackAllowed = hijackAllowed;
	}
}
