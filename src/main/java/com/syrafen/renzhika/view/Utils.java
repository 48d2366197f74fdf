/*
 * Static helpers for the views. They cover the music on/off flag in default shared preferences,
 * checks and paths for book data under renzhika/data on external storage, and dp-to-pixel
 * conversion. They also read the AdMob key from manifest metadata, copy streams, load the
 * promotion list from JSON and delete files or folders recursively. A category counts as available
 * if it is in the built-in list from getLocalBooks, or if its download folder contains a zComplete
 * marker file.
 */
package com.syrafen.renzhika.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.Book;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.tg.ExtendItemList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	
	public static boolean isMusicOn(Activity act) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
		// Defaults to true, so music plays until the user turns it off.
		return sp.getBoolean("isMusicOn", true);
	}
	public static void setMusicOn(Activity act, boolean isMusicOn) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isMusicOn", isMusicOn);
		// commit writes synchronously; its success result is not checked.
		edit.commit();
	}
	/**
	 * Example: for a category outside the local list, both <external>/renzhika/data/<id> and
	 * <external>/renzhika/data/<id>/zComplete must exist. A folder without the marker counts as
	 * absent.
	 */
	public static boolean isBookExist(String categoryId){
		boolean ret = true;
		if(!getLocalBooks().contains(categoryId))
		{
			File bookDir = new File(Environment.getExternalStorageDirectory()+"/renzhika/data/" + categoryId);
			File completeFile = new File(Environment.getExternalStorageDirectory()+"/renzhika/data/" + categoryId +"/zComplete");
			if(!bookDir.exists()||!completeFile.exists())
				ret =false;
		}
		return ret;
	}
	public static String getBookIndexFilePath(String categoryId){
		// The index is named after the category inside its own folder, for example
		// <external>/renzhika/data/<id>/<id>.json.
		return  Environment.getExternalStorageDirectory()+"/renzhika/data/" + categoryId +"/" + categoryId +".json";
	}
	
	public static int getpixelInDp(Context context, int valueInDp)
	{  
		 Resources r = context.getResources();
		 // Example: 48 dp on a screen with density 1.5 gives 72 px. The int cast drops any
		 // fraction.
		 return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, r.getDisplayMetrics());
	}

    private static List<String> localBooks = null;
    /**
     * Built lazily on first use. Synchronization makes concurrent first calls share one list,
     * which holds only Constant.SHUIGUO.
     */
    private synchronized static List<String> getLocalBooks() {
        if (localBooks == null) {
            localBooks = new ArrayList<String>();
            localBooks.add(Constant.SHUIGUO);
        }
        return localBooks;
    }  
    public static  String getAdmobKey(Context ctx) {
    	String s = null;
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			// Returns null if the package lookup fails or the metadata has no such entry.
			s = (String) aBundle.get("ADMOB_KEY");
		} catch (PackageManager.NameNotFoundException e) {			
		}
		return s;
    }
    
	/**
	 * Copies until end of stream in 1 KB chunks; a read or write error is passed on to the caller,
	 * and neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size=1024;
		byte[] bytes=new byte[buffer_size];
		for(;;)
		{
			int count=is.read(bytes, 0, buffer_size);
			if(count==-1)
				break;
			os.write(bytes, 0, count);
		}
	}
	
	public static ExtendItemList getExtendList(Context context){
		// Prefers a downloaded copy on external storage and falls back to the bundled raw
		// resource. Both are decoded as GBK.
		String filename = Environment.getExternalStorageDirectory()+"/renzhika/" + HomeActivity.SHIWU_TUIGUANG_FILENAME;
		ExtendItemList eList = null;
		try{
			BufferedReader reader = null;
			File outFullFile = new File(Environment.getExternalStorageDirectory()+"/renzhika/" + HomeActivity.SHIWU_TUIGUANG_FILENAME);
			if(!outFullFile.exists())
				reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.shiwu_tuiguang),"GBK"));
			else{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename),"GBK"));
			}
			// Only the first line is read, so the whole JSON must sit on one line. Any exception,
			// including a parse error, is printed and null is returned.
			String json = reader.readLine();
			reader.close();
			Gson gson = new Gson();
			eList  = gson.fromJson(json, ExtendItemList.class);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return eList;
	}
	public static boolean deleteFile(String fileName) {  
	    File file = new File(fileName);  
	    // Returns false for a missing path or for a directory.
	    if (file.isFile() && file.exists()) {  
	        file.delete();  
	        return true;  
	    }  
	    return false;  
	}  
	
	
	/**
	 * Works depth-first, removing files and subfolders before the folder itself. It stops at the
	 * first failure and returns false, and anything already deleted stays deleted.
	 */
	public static boolean deleteDirectory(String dir) {  
	    if (!dir.endsWith(File.separator))  
	        dir = dir + File.separator;  
	    File dirFile = new File(dir);  
	    if ((!dirFile.exists()) || (!dirFile.isDirectory())) {  
	        System.out.println("删除目录失败" + dir + "目录不存在！");  
	        return false;  
	    }  
	    boolean flag = true;  
	    File[] files = dirFile.listFiles();  
	    for (int i = 0; i < files.length; i++) {  
	        if (files[i].isFile()) {  
	            flag = deleteFile(files[i].getAbsolutePath());  
	            if (!flag)  
	                break;  
	        } //删除子目录  
	        else {  
	            flag = deleteDirectory(files[i].getAbsolutePath());  
	            if (!flag)  
	                break;  
	        }  
	    }  
	    if (!flag) {  
	        System.out.println("删除目录失败");  
	        return false;  
	    }  
	    if (dirFile.delete()) {  
	        return true;  
	    } else {  
	        return false;  
	    }  
	          
	}  
	public static boolean isNewlyAddedBook(Book bk){
		// True only for the Constant.SHIPIN and Constant.WENJU categories; a null category gives
		// false.
		return Constant.SHIPIN.equals(bk.getCategory())||Constant.WENJU.equals(bk.getCategory());
	}
}
