/*
 * Extracts every entry of one zip archive into a target folder, keeping the archive's directory
 * layout. Entries whose resolved path falls outside that folder are skipped. The constructor
 * creates the folder first. unzip then streams each file entry through a 2 KB buffer and reports
 * progress to the download listeners after each entry.
 */
package com.syrafen.renzhika.dm;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	 private String _zipFile;
	 private String _location;
	 /**
	  * location is joined to entry names by plain concatenation, so it must end with a separator,
	  * as the caller's ".../renzhika/data/" does.
	  */
	 public Decompress(String zipFile, String location) {
		 _zipFile = zipFile;
		 _location = location;
		 _dirChecker("");
	 }
	 
	 /**
	  * Reports progress by adding 3 to currentStatus per entry, directories and skipped entries
	  * included, out of total. A missing or broken zip is logged and passed on to the caller.
	  */
	 public void unzip(List<DownloadListener> listeners, int currentStatus, int total) throws IOException {
		 ZipInputStream zin = null;
		 FileOutputStream fout = null;
		 try  { 
	         FileInputStream fin = new FileInputStream(_zipFile); 
	         zin = new ZipInputStream(fin); 
	         ZipEntry ze = null; 
	         byte[] buffer = new byte[2048];
	         while ((ze = zin.getNextEntry()) != null) { 
	             Log.v("Decompress", "Unzipping " + ze.getName());
	             
	             // Example: with location /sdcard/renzhika/data/, the entry ../x.txt resolves to
	             // /sdcard/renzhika/x.txt. That path lacks the folder prefix, so the entry is
	             // skipped.
	             if (!_isInsideLocation(new File(_location + ze.getName()))) {
	                Log.w("Decompress", "Skipping entry outside target folder: " + ze.getName());
	                zin.closeEntry();
	             } else if(ze.isDirectory()) { 
	                _dirChecker(ze.getName()); 
	             } else { 
	               fout = new FileOutputStream(_location + ze.getName()); 
	               int c = 0;
	               
	               while ((c = zin.read(buffer, 0, buffer.length)) != -1) {
	            	   fout.write(buffer, 0, c);   
	               }
	             
	               fout.flush(); 
	               zin.closeEntry(); 
	               fout.close(); 
	             } 
	             if (listeners != null) {
	            	 currentStatus += 3;
	            	 for (DownloadListener listener : listeners) {
	            		 listener.downloadedSize(currentStatus, total);
	            	 }
	             }
	          } 
	      } catch(Exception e) { 
	          Log.e("Decompress", "unzip", e); 
	          throw e;
	      } finally {
	          if (fout != null) fout.close();
	          if (zin != null) zin.close();
	      }
	 }
	 
	 private boolean _isInsideLocation(File target) throws IOException {
		 String base = new File(_location).getCanonicalPath();
		 String path = target.getCanonicalPath();
		 // The added separator stops a sibling folder such as data2 from passing as inside data.
		 String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		 return path.equals(base) || path.startsWith(prefix);
	 }
	 
	 private void _dirChecker(String dir) { 
		 File f = new File(_location + dir); 
		
		 if(!f.isDirectory()) { 
		   // mkdirs also creates any missing parent folders.
		   f.mkdirs(); 
		 } 
	}
}
