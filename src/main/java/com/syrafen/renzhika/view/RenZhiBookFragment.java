/*
 * Builds one page of the book shelf in BookView: the index from the arguments selects a list from
 * BooksProvider, and each book becomes a RenZhiBookItemView with its icon, a new badge and its
 * download state. Tapping a book opens it in the game or study screen when downloaded, cancels a
 * queued or running download, or starts one otherwise, all through the host BookView. A page with
 * fewer than Constant.SHOWING_BOOK_NUM books gets a trailing more-cards tile that only shows a
 * toast.
 */
package com.syrafen.renzhika.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrafen.renzhika.R;
import com.syrafen.renzhika.data.Book;
import com.syrafen.renzhika.data.BooksProvider;
import com.syrafen.renzhika.data.Constant;
import com.syrafen.renzhika.dm.DownloadService;
import com.syrafen.renzhika.sound.BackgroundSound;

import java.util.List;

public class RenZhiBookFragment extends Fragment implements View.OnClickListener {

	private static String STRING_INDEX = "index";
	private int bookdIndex;

    protected ImageButton musicButton;
    protected ImageButton feedbackButton;

	private View v;
	
    /*
     * Music
     **/
    protected boolean isMusicOn = true;
	protected BackgroundSound mBackgroundSound;
	
	static Fragment newInstance(int index) {
		RenZhiBookFragment f = new RenZhiBookFragment();
		Bundle args = new Bundle();
    	args.putInt(STRING_INDEX, index);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookdIndex = getArguments() != null ? getArguments().getInt(STRING_INDEX) : 0;
		isMusicOn = Utils.isMusicOn(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.book_page_fragment, container, false);
		LinearLayout containerLayout = (LinearLayout)v.findViewById(R.id.booKContainerLayout);
			
		// The cast requires the host to be a BookView, whose download status, progress bar manager
		// and download callbacks are used below.
		final BookView activity = (BookView)getActivity();
		List<Book> showingList = BooksProvider.getInstance().getShowingBooksList(bookdIndex);
		
		for (final Book bk : showingList) {
			final RenZhiBookItemView itemView = new RenZhiBookItemView(getActivity());

			containerLayout.addView(itemView);
			itemView.setTitle(bk.getNameText());
			itemView.setImage(activity.getResources().getDrawable(bk.getBookIconResID()));
			
			if (Utils.isNewlyAddedBook(bk)) {
				itemView.setNewAddedIndicate(View.VISIBLE);
			}
			
			// Status is read once when the view is built and captured by the click listener, so a
			// tap acts on the state from that moment until the page's view is rebuilt.
			final int downloadStatus = activity.getDownloadStatus(bk.getCategory());
			itemView.setDownloadIndicate(downloadStatus);
			
			// download queued or running
			if (downloadStatus == DownloadService.STATUS_DOWNLOADING ||
				downloadStatus == DownloadService.STATUS_DOWNLOAD_PENDING) {
				itemView.showDownloadProgress(true);
				// Registers the item's progress bar under the book's name so the activity can
				// update its progress.
				activity.progressBarManager.addProgressBar(bk.getNameText(), itemView.getProgressBar());
			} else {
				itemView.showDownloadProgress(false);
			}
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					if (downloadStatus == DownloadService.STATUS_DOWNLOADED) {
						// The game mode held by BookView picks the screen: GAME_GUESS opens
						// GameView, any other mode StudyView, each given the book's category.
						if (BookView.getGameMode().equals(Constant.GAME_GUESS)) {
						    final Intent i = new Intent(activity, GameView.class);
						    i.putExtra(Constant.CATEGORY_KEY, bk.getCategory());
						    startActivity(i);
						} else {
							final Intent i = new Intent(activity, StudyView.class);
						    i.putExtra(Constant.CATEGORY_KEY, bk.getCategory());
						    startActivity(i);
						}
					} else if (downloadStatus == DownloadService.STATUS_DOWNLOADING ||
							downloadStatus == DownloadService.STATUS_DOWNLOAD_PENDING) {
						// cancel downloading the books
						activity.onCancelDownloadBook(bk.getCategory(), bk.getDownloadURL());
					} else {
						// begin to download the books
						activity.onDownloadBook(bk.getCategory(), bk.getDownloadURL());
					}
				}
			});
		}
		
		// add a "more cards" placeholder when the page is not full
		if (showingList.size() < Constant.SHOWING_BOOK_NUM) {
			// The placeholder is marked downloaded so its indicator shows no download, and its
			// progress bar stays hidden.
			final RenZhiBookItemView itemView = new RenZhiBookItemView(getActivity());
			containerLayout.addView(itemView);
			itemView.setTitle(R.string.more_card_tbupdate);
			itemView.setImage(activity.getResources().getDrawable(R.drawable.more_cards));	
			itemView.showDownloadProgress(false);
			itemView.setDownloadIndicate(DownloadService.STATUS_DOWNLOADED);
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					Toast.makeText(activity, R.string.more_card_tbupdate_text, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		return v;
	}
	
	@Override
	public void onClick(final View v) {}

}
