/*
 * Holds shared settings. These cover the storage folder under external storage, each category's
 * archive location, the category keys, the game mode names, the page size for book listing and a
 * pair of camera dimensions.
 */
package com.syrafen.renzhika.data;

public class Constant {
	/**
	 * Appended to the external storage path. Category keys then follow it as folder names, for
	 * example <external>/renzhika/data/zimu/.
	 */
	public final static String RENZHIKA_FOLDER = "/renzhika/data/";

	/**
	 * This is the number of books per page in getShowingBooksList. Since it is not final, changing
	 * it at run time changes the paging.
	 */
	public static int SHOWING_BOOK_NUM = 3;

	public final static String RENZHIKA_CATEGORY_WENJU_URL = "http://www.cards.example/renzhika/wenju.zip";
	public final static String RENZHIKA_CATEGORY_SHIPIN_URL = "http://www.cards.example/renzhika/shipin.zip";
	public final static String RENZHIKA_CATEGORY_YUEQI_URL = "http://www.cards.example/renzhika/yueqi.zip";
	/**
	 * Both the archive name and the XINGZHUANG key end in "1". The category folder and the index
	 * lookup use the key, so the key and the archive name have to stay aligned.
	 */
	public final static String RENZHIKA_CATEGORY_XINGZHUANG_URL = "http://www.cards.example/renzhika/xingzhuang1.zip";
	public final static String RENZHIKA_CATEGORY_RICHANG_URL = "http://www.cards.example/renzhika/richang.zip";
	public final static String RENZHIKA_CATEGORY_GUOQI_URL = "http://www.cards.example/renzhika/guoqi.zip";
	public final static String RENZHIKA_CATEGORY_DONGWU_URL = "http://www.cards.example/renzhika/dongwu.zip";
	public final static String RENZHIKA_CATEGORY_ZHIWU_URL = "http://www.cards.example/renzhika/zhiwu.zip";
	public final static String RENZHIKA_CATEGORY_ZIMU_URL = "http://www.cards.example/renzhika/zimu.zip";
	public final static String RENZHIKA_CATEGORY_JIAOTONG_URL = "http://www.cards.example/renzhika/jiaotong.zip";
	public final static String RENZHIKA_CATEGORY_SHUCAI_URL = "http://www.cards.example/renzhika/shucai.zip";

	/**
	 * The category keys serve both as the dispatch values in getBookByCaterory and as folder names
	 * on storage, so renaming one affects both uses.
	 */
	public static String CATEGORY_KEY = "book_category";
	public static String SHUIGUO = "shuiguo";
	public static String GUOQI = "guoqi";
	public static String DONGWU = "dongwu";
	public static String ZHIWU = "zhiwu";
	public static String ZIMU = "zimu";
	public static String JIAOTONG = "jiaotong";
	public static String SHUCAI = "shucai";
	public static String RICHANG = "richang";
	public static String XINGZHUANG = "xingzhuang1";
	public static String YUEQI = "yueqi";
	public static String SHIPIN = "shipin";
	public static String WENJU = "wenju";
	
	/**
	 * Two game mode names.
	 */
	public static String GAME_STUDY="study";
	public static String GAME_GUESS = "guess";
	
	public static float CAMERA_WIDTH = 720;
	public static float CAMERA_HEIGHT = 480;
}
