/*
 * Runs a bound service that downloads zip packs one at a time and unpacks them under renzhika/data
 * on external storage. Callers use the binder to queue items by title, cancel them, list them and
 * query their status. A single worker thread polls the queue, streams each file to a .part file,
 * renames it to .zip and unzips it. Start, progress, completion and failure go to every registered
 * DownloadListener from that thread. The binder and the worker share the queue,
 * currentDownloadItem, the cancel flag and the fail list.
 */
package com.syrafen.renzhika.dm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.IBook;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class DownloadService extends Service {
	public static final int STATUS_NA = 0;
	public static final int STATUS_DOWNLOAD_PENDING = 1;
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_DOWNLOAD_FAILED = 3;
	public static final int STATUS_DOWNLOADED = 4;
	/**
	 * Added to the download's kilobyte count to form the progress total. This leaves 400 steps for
	 * unzipping, which advances 3 per zip entry.
	 */
	public static final int STATUS_TOTAL_UPZIP_FILE = 400;
	
	private static final int DOWNLOAD_BUFFER_SIZE = 4096;

	private final BlockingQueue<DownloadItem> downloadQueue = new LinkedBlockingQueue<DownloadItem>();
	/**
	 * Set by cancelCurrentDownload on the caller's thread and read by the download loop.
	 * downloadFile resets it to false at the start of each download, so a cancel sent while
	 * nothing is downloading has no effect.
	 */
	private boolean isCancled = false;
	private boolean downloadFlag;
	private DownloadItem currentDownloadItem;
	private DownloadThread thread;
	// Copied on change, so the screens may add and remove listeners while the download thread calls them.
	private List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	/**
	 * Queue titles of failed downloads. This class only adds to it, so a failed title reports
	 * STATUS_DOWNLOAD_FAILED whenever it is neither current nor queued again.
	 */
	private List<String> downloadFailList = new ArrayList<String>();
	private IBinder binder = new DownloadServiceBinder();
	private int downloadedSize;
	private int totalSize;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// One worker thread per service instance handles the queue one item at a time.
		thread = new DownloadThread();
		thread.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The worker sees the cleared flag only after its current download ends or its 10-second
		// poll times out.
		downloadFlag = false;
	}
	
	public class DownloadServiceBinder extends Binder {
		public void addDownload(String url, String title) {
			// The lock makes the contains check and the put one step, so two calls with the same
			// title queue it once. The unbounded queue never blocks on put.
			synchronized (downloadQueue) {
				DownloadItem newItem = new DownloadItem(url, title);
				if (! downloadQueue.contains(newItem)) {
					try {
						downloadQueue.put(newItem);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public DownloadItem[] getDownloadPeddingList() {
			// A snapshot of the waiting items, excluding the one in progress.
			return downloadQueue.toArray(new DownloadItem[downloadQueue.size()]);
		}
		
		public DownloadItem getCurrentDownloadItem() {
			return currentDownloadItem;
		}
		
		public int getDownloadStatus(String title) {
			int status = STATUS_NA;
			// Checks run in order: in progress, then waiting (matched by title alone, so a null
			// url suffices), then failed. Anything else is STATUS_NA.
			if (currentDownloadItem != null && title.equals(currentDownloadItem.title)) { 
				status = STATUS_DOWNLOADING;
			}
			else {
				DownloadItem checkItem = new DownloadItem(null, title);
				if (downloadQueue.contains(checkItem)) {
					status = STATUS_DOWNLOAD_PENDING;
				}
				else {
					status = downloadFailList.contains(title) ? DownloadService.STATUS_DOWNLOAD_FAILED : DownloadService.STATUS_NA;
				}
			}
			
			return status;
		}
		
		public void removeDownload(String url, String title) {
			DownloadItem newItem = new DownloadItem(url, title);
			// The match is by title, so the download in progress is cancelled even if its url
			// differs. It then ends as a failure.
			if (newItem.equals(currentDownloadItem)) {
				cancelCurrentDownload();
			}
			synchronized (downloadQueue) {
				if (downloadQueue.contains(newItem)) {
					downloadQueue.remove(newItem);
				}
			}
		}
		
		public void removeAllDownload() {
			synchronized (downloadQueue) {
				downloadQueue.clear();
			}
		}
		
		public void addDownloadCompleteListener(DownloadListener newListener) {
			if (!listeners.contains(newListener)) {
				listeners.add(newListener);
			}
		}
		
		public void removeDownloadCompleteListener(DownloadListener newListener) {
			listeners.remove(newListener);
		}
		
		public void cancelCurrentDownload() {
			DownloadService.this.isCancled = true;
		}
	}
	
	class DownloadThread extends Thread {
		@Override
		public void run() {
			downloadFlag = true;
			while (downloadFlag) {
				try {
					// The timeout lets the loop recheck downloadFlag every 10 seconds while the
					// queue is empty.
					currentDownloadItem = downloadQueue.poll(10, TimeUnit.SECONDS);
					if (null == currentDownloadItem) {
						continue;
					}
					String tmpTitle = currentDownloadItem.title;
					IBook bk = BooksProvider.getInstance().getBookByCaterory(DownloadService.this, tmpTitle);
					if (bk != null) {
						// Listeners receive the book's display name when one exists; the fail
						// list keeps the queue title, which getDownloadStatus looks up.
						tmpTitle = bk.getNameText();
					}
					if (currentDownloadItem != null) {
						for (DownloadListener listener : listeners) {
							listener.onDownloadStart(tmpTitle);
						}
						// Both outcomes clear currentDownloadItem before notifying, so
						// getDownloadStatus stops reporting the title as downloading.
						if (downloadFile()) {
							currentDownloadItem = null;
							for (DownloadListener listener : listeners) {
								listener.onDownloadComplete(tmpTitle);
							}
						}
						else {
							downloadFailList.add(currentDownloadItem.title);
							currentDownloadItem = null;
							for (DownloadListener listener : listeners) {
								listener.onDownloadFailed(tmpTitle, getString(R.string.text_check_network));
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public boolean downloadFile() {
			HttpParams httpParams = new BasicHttpParams();
		    HttpClient httpClient = new DefaultHttpClient(httpParams);
		    isCancled = false;
		    if (currentDownloadItem == null) {
		    	return false;
		    }
		    // The Wi-Fi lock stays held through both transfer and unzip, and the finally block
		    // releases it on every path past this point.
		    final WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock("long_download");
		    wifiLock.acquire();
		    BufferedInputStream inStream = null;
		    BufferedOutputStream outStream = null;
		    try {
		    	HttpGet req = new HttpGet(currentDownloadItem.url);
		    	HttpResponse rep = httpClient.execute(req);
		    	// An error page from the server is no zip, so the download has failed.
		    	if (rep.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		    		return false;
		    	}
		    	
		    	int fileSize = (int) rep.getEntity().getContentLength();
		        String fileName = currentDownloadItem.title;
		            
		        if (fileName.equals("")) {
		        	return false;	
		        }
		            
		        File downloadFile = new File(Environment.getExternalStorageDirectory() + "/renzhika/data/" + fileName);
		        String partFileName = fileName + ".part";
		            
		        // Example: a 2,048,000-byte file gives 2000 + 400 = 2400. getContentLength gives
		        // -1 when no length is sent, and -1/1024 is 0 in integer division, so the total is
		        // then 400.
		        totalSize = fileSize / 1024 + STATUS_TOTAL_UPZIP_FILE;
		        inStream = new BufferedInputStream(rep.getEntity().getContent());
		        int totalDownloaded = 0;
		        File outDir = new File(Environment.getExternalStorageDirectory() + "/renzhika/data/");
		        if (!outDir.exists()) {
		        	outDir.mkdirs();
		        }
		        
		        // Bytes go to title.part first, and only a finished, uncancelled transfer is
		        // renamed to title.zip.
		        File outFile= new File(Environment.getExternalStorageDirectory() + "/renzhika/data/" + partFileName);
		        FileOutputStream fileStream = new FileOutputStream(outFile);
		            
		        outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);
		        byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
		        int loadedBytes = 0;
		        // The loop ends at end of stream, on cancel, or when the thread is interrupted.
		        // Progress is sent in whole kilobytes after each read.
		        while (!this.isInterrupted()) {
		        	loadedBytes = inStream.read(data, 0, data.length);
		        	if (loadedBytes < 0 || DownloadService.this.isCancled)
		        		break;
		                
		        	outStream.write(data, 0, loadedBytes);
		        	totalDownloaded += loadedBytes;
		                
		        	downloadedSize = totalDownloaded / 1024;
		        	for (DownloadListener listener : listeners) {
		        		listener.downloadedSize(downloadedSize, totalSize);
		        	}
		        }
		            
		        outStream.close();
		        fileStream.close();
		        inStream.close();
		            
		        // rename file
		        if (this.isInterrupted()) {
		        	outFile.delete();
		            return true;
		        }
		        // A cancelled transfer deletes the part file and returns false, so the worker
		        // records the title as failed.
		        if (DownloadService.this.isCancled) {
		            outFile.delete();
		            return false;
		        }
		        else {
		        	renameFile(Environment.getExternalStorageDirectory() + "/renzhika/data/" + partFileName, Environment.getExternalStorageDirectory() + "/renzhika/data/" + fileName + ".zip");
		        }	
		            
		        // The zip is extracted into the data folder itself, not a per-title subfolder.
		        // unzip continues progress from the downloaded kilobyte count toward totalSize.
		        Decompress dcompressor = new Decompress(Environment.getExternalStorageDirectory() + "/renzhika/data/" + fileName + ".zip", Environment.getExternalStorageDirectory() + "/renzhika/data/");
		        
		        dcompressor.unzip(listeners, downloadedSize, totalSize);
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		        return false;
		    } finally {
		    	wifiLock.release();
		    	try {
		    		if (outStream != null) outStream.close();
		    		if (inStream != null) inStream.close();
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		        
		    return true;
		}
		
		private void renameFile(String partFileName, String fileName) {
			File from = new File(partFileName);
			File to = new File(fileName);
			from.renameTo(to);
		}
	}
}
