/*
 * Keeps one fixed set of twelve category books and fills their cards only when a book is first
 * asked for. The fruit book is built in code from bundled drawable and raw resources. Every other
 * book is built by reading a JSON index file from external storage and keeping only the cards
 * whose image and sound files both exist there. getBooksList fixes the display order that
 * getShowingBooksList pages through. getBookByCaterory is the entry point that triggers loading.
 */
package com.syrafen.renzhika.data;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.syrafen.renzhika.R;
import com.syrafen.renzhika.view.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Used as a process-wide instance through the static provider field or getInstance, both of which
 * return the same object.
 */
public class BooksProvider {
	private List<Book> books = null;
	/**
	 * Built lazily by getBooksList. getBookNameByCate reads it directly, so that method needs
	 * getBooksList to have run first.
	 */
	private List<Book> bookList = null;
	
	/**
	 * Created eagerly when the class loads, so getInstance only builds a new one if this field has
	 * been set to null.
	 */
	public static BooksProvider provider = new BooksProvider();
	
	/**
	 * The only book whose cards come from bundled resources rather than from downloaded files.
	 */
	private Book shuiguoBook = new Book("水果", Constant.SHUIGUO, "Local", R.drawable.image_caomei);
	
	/**
	 * These books start with empty card lists and are filled from the category folder on external
	 * storage by createRemoteBook.
	 */
	private Book guoqiBook = new Book("国旗", Constant.GUOQI, Constant.RENZHIKA_CATEGORY_GUOQI_URL, R.drawable.image_guoqi);
	private Book dongwuBook = new Book("动物", Constant.DONGWU, Constant.RENZHIKA_CATEGORY_DONGWU_URL, R.drawable.image_dongwu_icon);
	private Book zhiwuBook = new Book("植物", Constant.ZHIWU, Constant.RENZHIKA_CATEGORY_ZHIWU_URL, R.drawable.image_zhiwu_icon);
	private Book zimuBook = new Book("字母和数字", Constant.ZIMU, Constant.RENZHIKA_CATEGORY_ZIMU_URL, R.drawable.image_zimushuzi_icon);
	private Book jiaotongBook = new Book("交通工具", Constant.JIAOTONG, Constant.RENZHIKA_CATEGORY_JIAOTONG_URL, R.drawable.image_jiaotong_icon);
	private Book shucaiBook = new Book("蔬菜", Constant.SHUCAI, Constant.RENZHIKA_CATEGORY_SHUCAI_URL, R.drawable.image_shucai_icon);
	private Book richangBook = new Book("日常用品", Constant.RICHANG, Constant.RENZHIKA_CATEGORY_RICHANG_URL, R.drawable.image_richang_icon);
	private Book xingzhuangBook = new Book("形状", Constant.XINGZHUANG, Constant.RENZHIKA_CATEGORY_XINGZHUANG_URL, R.drawable.image_xingzhuang_icon);
	private Book yueqiBook = new Book("乐器", Constant.YUEQI, Constant.RENZHIKA_CATEGORY_YUEQI_URL, R.drawable.image_yueqi_icon);
	private Book shipinBook = new Book("食品", Constant.SHIPIN, Constant.RENZHIKA_CATEGORY_SHIPIN_URL, R.drawable.image_shipin_icon);
	private Book wenjuBook = new Book("文具", Constant.WENJU, Constant.RENZHIKA_CATEGORY_WENJU_URL, R.drawable.image_wenju_icon);

	/**
	 * 获取唯一可用的类实例
	 */
	public static synchronized BooksProvider getInstance() {
		if (null == provider) {
			provider = new BooksProvider();
		}
		return provider;
	}
	
	/**
	 * Appends all thirty-five bundled fruit cards in this order. Each call appends again, so
	 * getBookByCaterory calls it only when the list is empty, which keeps duplicates out. The
	 * context is kept by every LocalCard to resolve its drawable later.
	 */
	public void createshuiguoBook(Context context) {
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_lizhi, R.raw.sound_lizhi, "荔枝"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_mangguo, R.raw.sound_mangguo, "芒果"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_yezi, R.raw.sound_yezi, "椰子"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_pingguo, R.raw.sound_pingguo, "苹果"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_liulian, R.raw.sound_liulian, "榴莲"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_mihoutao, R.raw.sound_mihoutao, "猕猴桃"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_ningmeng, R.raw.sound_ningmeng, "柠檬"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_sangshen, R.raw.sound_sangshen, "桑葚"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_xiangjiao, R.raw.sound_xiangjiao, "香蕉"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_yingtao, R.raw.sound_yingtao, "樱桃"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_ganzhe, R.raw.sound_ganzhe, "甘蔗"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_boluo, R.raw.sound_boluo, "菠萝"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_caomei, R.raw.sound_caomei, "草莓"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_hamigua, R.raw.sound_hamigua, "哈密瓜"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_hongmaodan, R.raw.sound_hongmaodan, "红毛丹"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_huolongguo, R.raw.sound_huolongguo, "火龙果"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_heimei, R.raw.sound_heimei, "黑莓"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_chengzi, R.raw.sound_chengzi, "橙"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_pipa, R.raw.sound_pipa, "枇杷"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_youtao, R.raw.sound_youtao, "油桃"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_lizi, R.raw.sound_lizi, "李子"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_mugua, R.raw.sound_mugua, "木瓜"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_binglang, R.raw.sound_binglang, "槟榔"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_ganlan, R.raw.sound_ganlan, "橄榄"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_xing, R.raw.sound_xing, "杏"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_wuhuaguo, R.raw.sound_wuhuaguo, "无花果"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_li, R.raw.sound_li, "梨"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_putao, R.raw.sound_putao, "葡萄"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_youzi, R.raw.sound_youzi, "柚子"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_shanzha, R.raw.sound_shanzha, "山楂"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_shiliu, R.raw.sound_shiliu, "石榴"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_shizi, R.raw.sound_shizi, "柿子"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_tao, R.raw.sound_tao, "桃"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_tizi, R.raw.sound_tizi, "提子"), context));
		shuiguoBook.addCard(new LocalCard(new LCard(R.drawable.image_yangtao, R.raw.sound_yangtao, "杨桃"), context));
	}
	
	/**
	 * Fills rBook from the index file for its category and adds nothing if that file is absent,
	 * unparsable or lists no cards. The book may therefore stay empty, and getBookByCaterory will
	 * then retry the scan on its next request.
	 */
	public static void createRemoteBook(Context context, Book rBook) {
		String indexFile, cateStr, jsonStr = "";
		cateStr = rBook.getCategory();
		// The index file location comes from Utils, keyed by the category string, for example
		// "dongwu".
		indexFile = Utils.getBookIndexFilePath(cateStr);
		
		File file = new File(indexFile);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				// The index file is decoded as GBK, so it must be written in that encoding for the
				// Chinese card names to read correctly.
				reader = new BufferedReader(new InputStreamReader
						(new FileInputStream(indexFile), "GBK"));
				// Only the first line is read, so the whole JSON document must sit on a single
				// line.
				jsonStr = reader.readLine();	
				reader.close();
			} catch (IOException e) {
				// On a read failure jsonStr stays "", which Gson parses to null and no cards are
				// added.
				e.printStackTrace();
			}
			
			Gson gson = new Gson();
			// Gson maps the JSON's cardList array onto RCardList by field name.
			RCardList rcList = gson.fromJson(jsonStr, RCardList.class);
			
			if(rcList != null && rcList.getCardList() != null && !rcList.getCardList().isEmpty()) {
				for(RCard rc : rcList.getCardList()) {
					// Both files must be present under external storage plus RENZHIKA_FOLDER plus
					// the category. For category "dongwu", a card's image is looked up at
					// <external>/renzhika/data/dongwu/<imageFileName>, and its sound file is
					// looked up the same way. A card with either file missing is skipped silently.
					if(new File(Environment.getExternalStorageDirectory() + Constant.RENZHIKA_FOLDER + rBook.getCategory() + "/" + rc.getImageFileName()).exists() &&
							new File(Environment.getExternalStorageDirectory() + Constant.RENZHIKA_FOLDER + rBook.getCategory() + "/" + rc.getSoundFileName()).exists()) {

						RemoteCard remoteCd = new RemoteCard(rc, rBook.getCategory(), context);
						// A card that reports it is not ready after construction is also left out,
						// so the book's size counts only usable cards.
						if(remoteCd.isReady()) {
							rBook.addCard(remoteCd);
						}
					}
				}
			}
		}
	}

	/**
	 * Fixes the order in which books are listed and paged, with wenju first and guoqi twelfth.
	 * Changing this order changes which books appear on each page of getShowingBooksList.
	 */
	public List<Book> getBooksList() {
		if(null == bookList) {
			bookList = new ArrayList<Book>();
			bookList.add(wenjuBook);
			bookList.add(shuiguoBook);
			bookList.add(shipinBook);
			bookList.add(yueqiBook);
			bookList.add(richangBook);
			bookList.add(xingzhuangBook);
			bookList.add(jiaotongBook);
			bookList.add(shucaiBook);
			bookList.add(zimuBook);
			bookList.add(dongwuBook);
			bookList.add(zhiwuBook);
			bookList.add(guoqiBook);
		}
		return bookList;
	}
	
	public String getBookNameByCate(String cate) {
		// Matches on the category key and returns the first book's display name. An unknown key
		// returns an empty string rather than null.
		for(Book bk : bookList) {
			if(cate.equals(bk.getCategory())) {
				return bk.getNameText();
			}
		}	
		return "";
	}

	/**
	 * Returns the slice of the book list for page number index, with up to SHOWING_BOOK_NUM books
	 * per page. With a page size of 3, index 3 covers positions 9, 10 and 11, which are dongwu,
	 * zhiwu and guoqi. Index 1 gives shuiguo's neighbours shipin, yueqi and richang. Index 4 gives
	 * an empty list.
	 */
	public List<Book> getShowingBooksList(int index) {
		List<Book> showingList = new ArrayList<Book>();
		for(int i=0; i<Constant.SHOWING_BOOK_NUM; i++) {
			// This bounds check lets the last page come back shorter than the page size instead of
			// throwing.
			if(Constant.SHOWING_BOOK_NUM*index + i<getBooksList().size()) {
				showingList.add(getBooksList().get(Constant.SHOWING_BOOK_NUM*index + i));
			}
		}
		return showingList;
	}

	/**
	 * Maps a category key to its book and loads the cards on demand whenever the book's list is
	 * null or empty. A book that CardsProvider.setCurBook has released is therefore rebuilt here
	 * the next time it is requested. A key matching no branch returns null.
	 */
	public IBook getBookByCaterory(Context mContext, String catergory) {
		Book targetBook = null;
		
		// The fruit book is the one branch that builds from resources. Every other branch reads
		// the downloaded index through createRemoteBook.
		if(Constant.SHUIGUO.equals(catergory)) {
			if(shuiguoBook.getCardList() == null || shuiguoBook.getCardList().isEmpty()) {
				createshuiguoBook(mContext);
			}
			targetBook = shuiguoBook;
		} else if(Constant.GUOQI.equals(catergory)) {
			if( guoqiBook.getCardList() == null || guoqiBook.getCardList().isEmpty()) {
				createRemoteBook(mContext, guoqiBook);
			}
			targetBook = guoqiBook;
		} else if(Constant.DONGWU.equals(catergory)) {
			if(dongwuBook.getCardList() == null || dongwuBook.getCardList().isEmpty()) {
				createRemoteBook(mContext, dongwuBook);
			}
			targetBook = dongwuBook;
		} else if(Constant.ZHIWU.equals(catergory)) {
			if( zhiwuBook.getCardList() == null || zhiwuBook.getCardList().isEmpty()) {
				createRemoteBook(mContext, zhiwuBook);
			}
			targetBook = zhiwuBook;
		} else if(Constant.ZIMU.equals(catergory)) {
			if(zimuBook.getCardList() == null || zimuBook.getCardList().isEmpty())
				createRemoteBook(mContext, zimuBook);

			targetBook = zimuBook;
		} else if(Constant.JIAOTONG.equals(catergory)) {
			if(jiaotongBook.getCardList() == null || jiaotongBook.getCardList().isEmpty())
				createRemoteBook(mContext, jiaotongBook);
			targetBook = jiaotongBook;
		} else if(Constant.SHUCAI.equals(catergory)) {
			if(shucaiBook.getCardList() == null || shucaiBook.getCardList().isEmpty())
				createRemoteBook(mContext, shucaiBook);
			targetBook = shucaiBook;
		} else if(Constant.RICHANG.equals(catergory)) {
			if(richangBook.getCardList() == null || richangBook.getCardList().isEmpty())
				createRemoteBook(mContext, richangBook);
			targetBook = richangBook;
		} else if(Constant.XINGZHUANG.equals(catergory)) {
			if(xingzhuangBook.getCardList() == null || xingzhuangBook.getCardList().isEmpty())
			createRemoteBook(mContext, xingzhuangBook);
			targetBook = xingzhuangBook;
		} else if(Constant.YUEQI.equals(catergory)) {
			if(yueqiBook.getCardList() == null || yueqiBook.getCardList().isEmpty())
			createRemoteBook(mContext, yueqiBook);
			targetBook = yueqiBook;
		} else if(Constant.SHIPIN.equals(catergory)) {
			if(shipinBook.getCardList() == null || shipinBook.getCardList().isEmpty())
			createRemoteBook(mContext, shipinBook);
			targetBook = shipinBook;
		}else if(Constant.WENJU.equals(catergory)) {
			if(wenjuBook.getCardList() == null || wenjuBook.getCardList().isEmpty())
			createRemoteBook(mContext, wenjuBook);
			targetBook = wenjuBook;
		}
		return targetBook;
	}
	
	/**
	 * Removes both the unpacked folder <external>/renzhika/data/<category> and the sibling archive
	 * <category>.zip for one book.
	 */
	private void deleteBook(Book bookNeedToBeDelete) {
		Utils.deleteDirectory(Environment.getExternalStorageDirectory() + Constant.RENZHIKA_FOLDER + bookNeedToBeDelete.getCategory());
		Utils.deleteFile(Environment.getExternalStorageDirectory() + Constant.RENZHIKA_FOLDER + bookNeedToBeDelete.getCategory()+".zip");
	}
}
