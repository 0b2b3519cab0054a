/*
 * Downloads one byte range of a URL into a local file, writing at a given offset so several
 * threads can fill one file. run opens a GET connection and asks for the range when resuming. It
 * then checks the final URL with the manager for hijacking and checks the status, the response
 * length and the redirect. After that it copies the stream into a RandomAccessFile until the range
 * end, a pause or a stop. Progress is saved through the controller's database every so often, and
 * again on exit unless paused. Failures become error codes on the task rather than thrown
 * exceptions.
 */
package com.study.mmy.downutil.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.study.mmy.downutil.bean.DownloadTask;

/**
 * 下载线程类，按照给出的地址对文件进行断点续传
 */
public class DownloadThread implements Runnable {

	private long startPosition; // 下载的开始位置
	private long curPosition; // 下载的当前位置
	private long endPosition; // 下载的结束位置

	private long seekPosition; // 下载数据的存放位置

	private boolean resume; // 是否断点续传

	/**
	 * Bytes read since the last saved position, kept in a one-element array and reset to 0 after
	 * each save.
	 */
	private long[] temp = new long[1]; // 上次记录下载位置之后下载的数据大小
	/**
	 * Reads since the last periodic save; when it reaches 20 a save happens and it goes back to 0.
	 */
	private long count = 0; // 计数器
	/**
	 * Running total, increased by temp[0] at each periodic save; the final save after the loop
	 * does not add to it.
	 */
	private long savedBytes; // 累计已记录的下载数据大小
	/**
	 * Set by setStop, by the loop at end of data or range end, and always at the end of run, so
	 * getStop also reads true once the thread has finished.
	 */
	private volatile boolean _out = false; // 判断线程已经执行结束的标志
	private long size = 0; // 实际下载的数据大小

	private URL url; // 下载地址url
	private File targetFile;// 需要下载的文件路径
	/**
	 * When set from another thread, the copy loop exits after its current read and the final
	 * position save is skipped.
	 */
	private volatile boolean paused = false; // 下载数据时，是否主动终止标志
	private int thread_id = 0; // 下载的线程 id
	private volatile boolean thread_stop = false; // 结束下载标志
	/**
	 * True only when the hijack check stops the download; read back through getInterrupted.
	 */
	private boolean _interrupted = false; // 因下载被劫持而停止下载的标志

	private DownloadController controller = null;
	private DownloadManager2 manager = null;
	private DownloadTask task = null;
	private String ip = null; // 下载服务器的 ip

	private String urlDown = null;//要下载的url
	private String realUrlDown = null;//真是下载的url  可以用做判断是否被劫持的标识


	/**
	 * Resolves the URL's host name to an address string; on failure it logs and returns null.
	 */
	private String getRealHostIp(URL url) {
		InetAddress address = null;
		String ip = null;
		try {
			address = InetAddress.getByName(url.getHost());
			ip = address.getHostAddress();
		} catch (Exception e) {
			log("获取 ip 地址时 异常");
			logExp(e);
		}

		return ip;
	}

	/**
	 * Prefixes the task id when a task is set; controller must be non-null in both cases.
	 */
	private void log(String s) {
		if (task != null) {
			controller.log(task.getId() + " _ " + s);
		} else {
			controller.log(s);
		}
	}

	private void logExp(Throwable e) {
		controller.logException(e);
	}

	/**
	 * @param controller    下载控制器
	 * @param manager       下载管理器
	 * @param task          下载任务
	 * @param resume        服务器是否支持断点续传
	 * @param thread        下载的线程 id
	 * @param url           下载地址
	 * @param targetFile        下载的本地目标文件
	 * @param startPosition 下载开始位置
	 * @param endPosition   下载结束位置
	 * @param seekPosition  从文件哪个位置开始存储下载的数据
	 */
	public DownloadThread(DownloadController controller,
						  DownloadManager2 manager, DownloadTask task,
						  boolean resume, int thread, URL url, File targetFile,
						  long startPosition, long endPosition, long seekPosition) {
		this.controller = controller;
		this.manager = manager;
		this.task = task;
		thread_id = thread;
		this.url = url;
		this.targetFile = targetFile;
		this.startPosition = startPosition;
		curPosition = startPosition;
		this.endPosition = endPosition;
		this.seekPosition = seekPosition;
		this.resume = resume;
	}

	/**
	 * 对线程的下载进行控制，包括开始、停止下载
	 */
	public void setPause(boolean paused) {
		this.paused = paused;
	}

	public boolean getPause() {
		return paused;
	}

	/**
	 * Sets the same flag the copy loop checks, so passing true ends the loop after its current
	 * read.
	 */
	public void setStop(boolean stop) {
		_out = stop;
	}

	public boolean getStop() {
		return _out;
	}

	public int getThread() {
		return thread_id;
	}

	public void setThread_stop(boolean state) {
		thread_stop = state;
	}

	public boolean getThread_stop() {
		return thread_stop;
	}

	/**
	 * 获取当前下载线程对象的 url
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * 获取该线程对应下载的结束位置
	 */
	public long getEndPosition() {
		return endPosition;
	}

	public long getCurLocation() {
		return curPosition;
	}

	public long getSeekPosition() {
		return seekPosition;
	}

	public boolean getInterrupted() {
		return _interrupted;
	}

	public String getRealUrlDown() {
		return realUrlDown;
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		// 20 KB, the same size as the BufferedInputStream buffer below.
		byte[] buf = new byte[20480];
		HttpURLConnection conn = null;
		try {
			int code;
			urlDown = url.toString();
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(7 * 1000);
			conn.setReadTimeout(7 * 1000);
			conn.setRequestProperty(
					"Accept",
					"*/*");
			conn.setRequestProperty("Referer", url.toString());
			conn.setRequestProperty("Charset", "UTF-8");

			// HTTP ranges include both ends, so bytes=0-999 asks for 1000 bytes.
			if (resume) {
				// 设置获取实体数据的范围 如果超过了实体数据的大小会自动返回实际的数据
				conn.setRequestProperty("Range", "bytes=" + startPosition
						+ "-" + endPosition);
			}
			conn.setAllowUserInteraction(true);

			code = conn.getResponseCode();

			log("" + thread_id + "下载地址 "
					+ conn.getURL().toString() + "  返回的状态码: " + code);

			// 处理302 劫持情况
			realUrlDown = conn.getURL().toString();
			// Checks the URL after redirects; only a result of 2 from the manager is treated as a
			// hijack.
			int hijack = manager.checkHijack(realUrlDown);
			if (hijack == 2) {
				log("" + thread_id + "被劫持 → 下载地址 "
						+ conn.getURL().toString() + "  返回的状态码: "
						+ code);
				// A hijacked download stops with code 207 when the manager has fewer tasks than
				// the controller's thread count, or when hijacking is not allowed for this task.
				// Otherwise it continues.
				if (manager.getTaskCount() < controller.getThreadCount()
						|| !manager.isHijackAllowed(task)) {
					_interrupted = true;
					log("" + thread_id + "下载被劫持，停止下载");
					controller.getTask().setErrorCode(207);

					return;
				} else {
					log("" + thread_id
							+ " 善意缓存，下载继续");
				}

			}

			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				Map<String, List<String>> headers = conn.getHeaderFields();
				Set<Entry<String, List<String>>> set = headers.entrySet();
				for (Entry<String, List<String>> entry : set) {
					String key = entry.getKey();
					List<String> ls = entry.getValue();
					log("" + thread_id + " " + task.getId()
							+ ": " + key + " = " + ls);
				}
				// Resolved from the requested URL, not the redirected one, and stored on the task
				// even when null.
				ip = getRealHostIp(url);
				task.setIp(ip);
				log("" + thread_id + " " + "响应ip " + ip);
				String Content_Range = conn.getHeaderField("Content-Range");
				log("" + thread_id + " " + "Content_Range "
						+ Content_Range);

				log("" + thread_id + " " + "startPosition "
						+ startPosition);
				log("" + thread_id + " " + "endPosition " + endPosition);
				log("" + thread_id + " " + "服务返回的数据大小  "
						+ conn.getContentLength() + "    需要下载的数据大小："
						+ (endPosition - startPosition));

				// Tolerates a small gap between the requested range and the length the server
				// reports. For start 0, end 999 and length 1000, |999 - 1000| = 1, which passes; a
				// gap above 2 fails with 2010. An unknown length of -1 makes the gap the range
				// size plus one.
				int lengthGap = (int) Math.abs(endPosition - startPosition - conn.getContentLength());
				log("数据大小差距 :" + lengthGap);
				if (lengthGap > 2) {
					log("数据大小差距 " + lengthGap
							+ " 差太远了，不能使用这份数据。");
					controller.getTask().setErrorCode(2010);

					return;
				}

				String redirect_URL = conn.getURL().toString();

				// A redirect target the controller rejects ends the thread with code 203 before
				// any byte is written.
				if (!controller.checkRedirectUrl(redirect_URL)) {
					controller.getTask().setErrorCode(203);
					return;
				}

				InputStream is = conn.getInputStream();
				if (is == null) {
					controller.getTask().setErrorCode(209);
					return;
				}
				bis = new BufferedInputStream(is, 20480);

				// 以rw方式打开下载的本地文件
				fos = new RandomAccessFile(targetFile, "rw");
				// Writes begin at seekPosition, which is separate from startPosition, so each
				// range lands in its own part of the file.
				fos.seek(seekPosition);
				_out = false;
				log("" + thread_id + " thread start  " + startPosition
						+ "  ->  " + endPosition + "   " + paused);
				Thread.sleep(100);
				controller.downloadDb.updateState(1, task.getId(), task.getUrl());
				// The loop ends when the range is reached, on pause or on stop (_out).
				while (curPosition <= endPosition && !paused && !_out) {
					int len = bis.read(buf, 0, 20480);
					// -1 means end of stream; a zero-length read is also treated as the end and
					// stops the thread.
					if (len == -1 || len == 0) {
						log("" + thread_id + " " + "read data size "
								+ len + "   当前读到的位置  " + "curPosition="
								+ curPosition + "   endPosition="
								+ endPosition);
						_out = true;
						break;
					}

					fos.write(buf, 0, len);
					curPosition = curPosition + len;

					// 下载的那段数据比需要的多 进行截断
					if (curPosition > endPosition) {
						size += len - (curPosition - endPosition);
						temp[0] += len - (curPosition - endPosition);
						log("" + thread_id + " 号线程，文件同步开始");
						fos.getFD().sync();
						log("" + thread_id + " 号线程，文件同步成功");
						log("" + thread_id + " " + "号线程，你这个时候应该退出了!! " + "当前读到的位置  "
								+ "curPosition=" + curPosition + "   endPosition=" + endPosition);
						_out = true;
					} else {
						size += len;
						temp[0] += len;
					}

					// 只有读取次数够多了，才会写一次数据库
					if (!paused && count == 20) {
						savedBytes = savedBytes + temp[0];
						log("" + thread_id + " 号线程，文件同步开始");
						fos.getFD().sync();
						log("" + thread_id + " 号线程，文件同步成功");
						log("" + thread_id + " " + "号线程，记录线程下载位置：  "
								+ "curPosition=" + curPosition + "   endPosition=" + endPosition);
						controller.downloadDb.saveThreadPosition(curPosition,
								task.getId(),
								task.getUrl(), thread_id, this);
						temp[0] = 0;
						count = 0;
					} else {
						count++;
					}
				}

				// Runs on every normal loop exit: range end, end of stream, pause or stop.
				log("" + thread_id + " 号线程，文件同步开始");
				fos.getFD().sync();
				log("" + thread_id + " 号线程，文件同步成功");
				log("" + thread_id + " " + "号线程，已经退出，当前读到的位置  "
						+ "curPosition=" + curPosition + "   endPosition=" + endPosition);
				// 未被手动暂停时记录下载位置
				if (!paused) {
					controller.downloadDb.saveThreadPosition(curPosition,
							task.getId(),
							task.getUrl(), thread_id, this);
					temp[0] = 0;
				}

				log("" + thread_id
						+ " 下载线程是否被主动暂停： " + paused);

			} else {
				controller.getTask().setErrorMessage(
						"下载状态码返回错误：" + urlDown + "  返回状态吗： " + code);

				controller.getTask().setErrorCode(208);

			}

		} catch (Exception e) {
			log("" + thread_id + " 号" + "，线程下载异常" + e);
			paused = true;
			_out = true;

			if (e.getMessage() != null) {
				if (e.getMessage().toLowerCase()
						.contains("device or resource busy")) {
					task.setErrorCode(206);
					log("下载错误类型修正为： " + task.getErrorCode());
				} else if (e.getMessage().toLowerCase().contains("database")) {
					task.setErrorCode(2014);
					log("下载错误类型修正为： " + task.getErrorCode());

				} else if (e.toString().toLowerCase()
						.contains("sockettimeoutexception")) {
					task.setErrorCode(2015);
					log("下载错误类型修正为： " + task.getErrorCode());
				}
			} else {
				controller.getTask().setErrorCode(0);
			}

			controller.getTask().setErrorMessage(
					"" + thread_id + " 下载错误： " + e.getMessage());
		} finally {
			try {
				if (fos != null) {
					log("" + thread_id + " 号，在 finally 中 同步数据开始");
					fos.getFD().sync();
					log("" + thread_id + " 号，在 finally 中 同步数据成功");
				}
				if (fos != null)
					fos.close();
				if (bis != null)
					bis.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception ex) {
				log("" + thread_id + " 号，在 finally 中 线程下载异常" + ex);
			}
			_out = true;
		}
	}

}
