/*
 * A queued download whose equality and hash use only the title, so items with the same title but
 * different urls match.
 */
package com.syrafen.renzhika.dm;

public class DownloadItem {
	public String url;
	public String title;
	
	public DownloadItem(String url, String title) {
		this.url = url;
		this.title = title;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || (! (o instanceof DownloadItem))) {
			return false;
		}
		DownloadItem di = (DownloadItem) o;
		return di.title.equals(title);
	}
	
	@Override
	public int hashCode() {
		return title.hashCode();
	}
}
