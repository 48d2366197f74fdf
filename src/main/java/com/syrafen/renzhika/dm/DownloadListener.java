/*
 * Callbacks the download service fires from its worker thread for each queued download.
 */
package com.syrafen.renzhika.dm;

public interface DownloadListener {
	public void onDownloadStart(String name);
	public void onDownloadComplete(String name);
	public void onDownloadFailed(String name, String reason);
	public void downloadedSize(int size, int total);
}
