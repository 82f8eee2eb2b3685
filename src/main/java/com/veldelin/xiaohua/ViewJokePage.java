/*
 * Shows a list of jokes one per screen in a swipeable SlipPage, starting at the index passed to
 * start(), and loads each joke's comments page by page. The list arrives through the static jokes
 * field, so onCreate, bindJoke and loadComments finish the activity when it is null. Per-screen
 * views are found by their comment ListView in itemViews and footerViews, while paging progress
 * per joke id lives in jokeStates. loadComments reads that state to choose a page and hands the
 * reply to a CommentPageCallback. The static commentSent flag makes onResume reload page one.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.adapter.CommentAdapter;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.JokeState;
import com.veldelin.xiaohua.util.CommonUtils;
import com.veldelin.xiaohua.view.ScreenCallback;
import com.veldelin.xiaohua.view.SlipPage;
import com.veldelin.xiaohua.view.pull.PageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewJokePage extends Activity implements View.OnClickListener, PageChangeListener {
	int currentIndex = 0;
	TextView titleView;
	private int pageWidth;
	/**
	 * Maps each screen's comment ListView to the item view that holds it; loadComments,
	 * setupCommentList, refreshFooter and onResume find the item view this way.
	 */
	Map itemViews = new HashMap(3);
	/**
	 * Maps each comment ListView to its load-more footer view, whose state is set through
	 * setFooterState.
	 */
	Map footerViews = new HashMap(3);
	SlipPage slipPage;
	/**
	 * Paging state keyed by joke id, holding current and total pages and loaded comments; with no
	 * entry, loadComments asks for page 1 and setupCommentList starts an empty adapter.
	 */
	Map jokeStates = new HashMap();
	/**
	 * Set by start() before launching, so the list reaches the new activity without going through
	 * the Intent.
	 */
	static List jokes;
	/**
	 * Set when SendCommentActivity has sent a comment, so the comments reload on return.
	 */
	static boolean commentSent;
	private int orientation;
	private int padding = 0;
	private int pageSize = 3;
	int textSize = 20;
	Handler handler = new PageHandler(this);
	private ScreenCallback screenListener = new ScreenListener(this);

	/**
	 * Maps Settings.fontSize 0 to 4 onto paired page and text sizes, each step raising both; for
	 * example 2 gives pageSize 4 and textSize 24, and any other value falls back to 3 and 20, the
	 * same as level 1.
	 */
	private void applyFontSize() {
		switch (Settings.fontSize) {
		case 0:
			pageSize = 2;
			textSize = 16;
			break;
		case 1:
			pageSize = 3;
			textSize = 20;
			break;
		case 2:
			pageSize = 4;
			textSize = 24;
			break;
		case 3:
			pageSize = 5;
			textSize = 28;
			break;
		case 4:
			pageSize = 6;
			textSize = 30;
			break;
		default:
			pageSize = 3;
			textSize = 20;
		}
	}

	/**
	 * A null or empty list, or a startIndex at or past the end, returns without launching
	 * anything.
	 */
	public static void start(Context context, List jokes, int startIndex) {
		if (jokes == null || jokes.size() == 0 || startIndex >= jokes.size()) {
			return;
		}
		ViewJokePage.jokes = jokes;
		Intent intent = new Intent(context, ViewJokePage.class);
		intent.putExtra("extra_start_index", startIndex);
		context.startActivity(intent);
	}

	/**
	 * Also shows the whole footer when hasMore is true and hides it otherwise.
	 */
	private void setFooterState(View footerView, boolean isLoading, boolean hasMore) {
		setFooterStateAndVisibility(footerView, isLoading, hasMore, true);
	}

	/**
	 * With updateVisibility false the footer's own visibility is left unchanged; only its text,
	 * progress and label change.
	 */
	private void setFooterStateAndVisibility(View footerView, boolean isLoading, boolean hasMore, boolean updateVisibility) {
		if (updateVisibility) {
			footerView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		}
		// hasMore drives the text row and isLoading drives the spinner and label; for example
		// isLoading false with hasMore true shows an idle row reading the pull-to-load-more text.
		footerView.findViewById(R.id.pull_to_refresh_text_root).setVisibility(
				hasMore ? View.VISIBLE : View.GONE);
		footerView.findViewById(R.id.pull_to_refresh_progress).setVisibility(
				isLoading ? View.VISIBLE : View.GONE);

		((TextView) footerView.findViewById(R.id.pull_to_refresh_text_pull))
				.setText(isLoading ? R.string.initializing : R.string.pull_load_more);
	}

	/**
	 * Rebinds the joke at currentIndex into the current screen's item view with isShowDesc false,
	 * so texts, like count and icons update while comment visibility is left alone.
	 */
	final void refreshFooter() {
		ListView listView = (ListView) slipPage.getCurrentScreenView()
				.findViewById(R.id.comment_list);
		View itemView = (View) itemViews.get(listView);
		bindJoke(itemView, currentIndex, false);
	}

	/**
	 * Loads comments for the joke at currentIndex, not screenIndex, as a non-refresh load, so a
	 * joke whose last page is loaded gets the no-more-comments footer instead.
	 */
	@Override
	public void onPageChanged(int screenIndex) {
		ListView listView = (ListView) slipPage.getCurrentScreenView()
				.findViewById(R.id.comment_list);
		if (listView != null) {
			loadComments(listView.findViewById(R.id.see_comments), listView, currentIndex,
					false);
		} else {
			setFooterState((View) footerViews.get(listView), false, false);
		}
	}

	/**
	 * Fills the item view with the joke's title, date, author, description, likes and comment
	 * count, then picks like and favorite icons from AppContext.
	 */
	protected void bindJoke(View contentView, int position, boolean isShowDesc) {
		if (jokes == null) {
			finish();
			return;
		}

		Joke joke = (Joke) jokes.get(position);
		ImageView imageView = (ImageView) contentView.findViewById(R.id.viewPhotoImage);
		TextView titleTextView = (TextView) contentView.findViewById(R.id.viewPhotoTitle);
		TextView createDateTextView = (TextView) contentView.findViewById(R.id.viewPhotoPostDate);
		TextView userNameTextView = (TextView) contentView.findViewById(R.id.viewPhotoUserName);
		TextView descriptionTextView = (TextView) contentView
				.findViewById(R.id.viewPhotoDescription);
		TextView commentsCountTextView = (TextView) contentView
				.findViewById(R.id.joke_comments_header);
		TextView likesTextView = (TextView) contentView.findViewById(R.id.joke_likes);
		Button likeButton = (Button) contentView.findViewById(R.id.joke_like);
		Button hateButton = (Button) contentView.findViewById(R.id.joke_hate);
		Button favoriteButton = (Button) contentView.findViewById(R.id.joke_favorite);
		Button commentButton = (Button) contentView.findViewById(R.id.see_comments);
		View loadCommentsButton = contentView.findViewById(R.id.viewPhotoCommentTitle);

		descriptionTextView.setText("");
		View commentsLayout = contentView.findViewById(R.id.viewPhotoCommentTitleProgress);
		if (commentsLayout != null)
			commentsLayout.setVisibility(View.GONE);

		titleTextView.setText(joke.title);
		createDateTextView.setText(joke.getCreateDate());
		userNameTextView.setText(joke.author);
		descriptionTextView.setText(joke.getDescription());
		likesTextView.setText(String.valueOf(joke.likes));
		commentsCountTextView.setText(String.format("(%d)", joke.commentCount));
		// A commentCount of zero or less shows the comment title and image and hides the comment
		// button; otherwise the button shows and the image is hidden.
		if (isShowDesc) {
			if (joke.commentCount <= 0) {
				loadCommentsButton.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				commentButton.setVisibility(View.INVISIBLE);
			} else {
				commentButton.setVisibility(View.VISIBLE);
				loadCommentsButton.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
			}
		}
		boolean liked = AppContext.getInstance().isLiked(this, joke);
		boolean favorited = AppContext.getInstance().isFavorite(joke.id);
		if (liked) {
			likeButton.setBackgroundResource(R.drawable.icon_like);
		} else {
			likeButton.setBackgroundResource(R.drawable.icon_like_info);
		}
		if (favorited) {
			favoriteButton.setBackgroundResource(R.drawable.icon_fav);
		} else {
			favoriteButton.setBackgroundResource(R.drawable.icon_fav_info);
		}
	}

	/**
	 * Requests one page of comments for the joke at position and shows the progress row meanwhile;
	 * the joke, list, trigger view, isRefresh and page number go to a CommentPageCallback that
	 * handles the reply.
	 */
	protected void loadComments(View clickedView, ListView listView, int position,
			final boolean isRefresh) {
		if (jokes == null) {
			finish();
			return;
		}

		Joke joke = (Joke) jokes.get(position);
		clickedView.setVisibility(View.INVISIBLE);
		View contentView = (View) itemViews.get(listView);

		View pgRoot = contentView.findViewById(R.id.viewPhotoCommentTitleProgress);

		if (pgRoot != null)
			pgRoot.setVisibility(View.VISIBLE);

		// A refresh always asks for page 1 and ignores stored state.
		int page = 1;
		JokeState jokeState = (JokeState) jokeStates.get(joke.id);

		// without a refresh, stop once the last page has been loaded
		if (isRefresh || jokeState == null || jokeState.currentPage < jokeState.totalPages) {
			// Only a non-refresh load with stored state advances the page; for example currentPage
			// 1 of totalPages 3 requests nextPage(), while 3 of 3 reaches the else branch.
			if (!isRefresh && jokeState != null) {
				page = jokeState.nextPage();
			}
			AppContext.getInstance().loadComments(this, joke.id, page,
					new CommentPageCallback(this, joke, listView, clickedView, isRefresh, page));
		} else {
			// Nothing left to fetch: the progress row is hidden and the footer stays visible,
			// relabelled with the no-more-comments message.
			Toast.makeText(this.getApplicationContext(), R.string.msg_no_more_comments,
					Toast.LENGTH_SHORT).show();
			if (pgRoot != null)
				pgRoot.setVisibility(View.GONE);
			View footerView = (View) footerViews.get(listView);
			setFooterState(footerView, false, true);
			((TextView) footerView.findViewById(R.id.pull_to_refresh_text_pull)).setText(R.string.msg_no_more_comments);
		}
	}

	/**
	 * Attaches a CommentAdapter to the screen's list, backed by the cached comments when the joke
	 * has state, else by a new empty list.
	 */
	protected void setupCommentList(ListView listView, int position) {
		Joke joke = (Joke) jokes.get(position);
		JokeState jokeState = (JokeState) jokeStates.get(joke.id);
		View contentView = (View) itemViews.get(listView);
		View commentButton = contentView.findViewById(R.id.see_comments);
		if (jokeState != null) {
			listView.setAdapter(new CommentAdapter(getApplicationContext(), joke.id, jokeState.comments));
			View commentsLayout = contentView.findViewById(R.id.viewPhotoCommentTitle);
			View commentDesc = contentView.findViewById(R.id.viewPhotoImage);
			// An empty cached list shows the comment title and image, hides the comment button and
			// the footer; a non-empty one hides the title and shows an idle footer.
			if (jokeState.comments.size() <= 0) {
				commentsLayout.setVisibility(View.VISIBLE);
				commentDesc.setVisibility(View.VISIBLE);
				commentButton.setVisibility(View.INVISIBLE);
				setFooterState((View) footerViews.get(listView), false, false);
			} else {
				commentsLayout.setVisibility(View.GONE);
				setFooterState((View) footerViews.get(listView), false, true);
			}
		} else {
			ArrayList comments = new ArrayList();
			listView.setAdapter(new CommentAdapter(getApplicationContext(), joke.id, comments));
			setFooterState((View) footerViews.get(listView), false, false);
			// With no cached state and auto-show on, a joke with comments starts a refresh load of
			// page 1 at once.
			if (Settings.autoShowComment) {
				if (joke.commentCount > 0)
					loadComments(commentButton, listView, position, true);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Every action works on the joke at currentIndex.
		Joke joke = (Joke) jokes.get(currentIndex);
		switch (view.getId()) {
		case R.id.view_photo_back:
			finish();
			break;

		case R.id.joke_like:
			// The like count is a sibling view under the button's parent, rewritten after
			// toggleLike since joke.likes may change.
			CommonUtils.toggleLike(this, (Button) view, joke);
			((TextView) ((View) view.getParent()).findViewById(R.id.joke_likes)).setText(String.valueOf(joke.likes));
			break;
		case R.id.joke_hate:
			CommonUtils.hate(this, joke, true);
			break;
		case R.id.joke_favorite:
			// The count view is found before toggling the favorite and rewritten afterwards from
			// joke.likes.
			TextView likes = (TextView) ((View) (view.getParent())).findViewById(R.id.joke_likes);
			CommonUtils.toggleFavorite(this, (Button) view, joke);
			likes.setText(String.valueOf(joke.likes));
			break;
		case R.id.joke_share:
			CommonUtils.shareJoke(this, joke, false);
			break;
		case R.id.joke_comment:
			// Needs a login via VeldelinApplication; then rebinds the current joke and reloads its
			// comments from page 1.
			if (!VeldelinApplication.isLoggedIn()) {
				Toast.makeText(this, R.string.msg_require_login,
						Toast.LENGTH_SHORT).show();
				return;
			}
			CommonUtils.animateRefresh(view);
			refreshFooter();
			ListView listView = (ListView) slipPage.getCurrentScreenView().findViewById(
					R.id.comment_list);
			if (listView != null) {
				loadComments(listView.findViewById(R.id.see_comments), listView, currentIndex,
						true);
			}
			break;
		case R.id.see_comments: {
			if (!VeldelinApplication.isLoggedIn()) {
				Toast.makeText(this, R.string.msg_require_login,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// With no comments nothing is loaded; the image is shown and the button hidden
			// instead.
			if (joke.commentCount <= 0) {
				final View viewPhotoImage = ((View) (view.getParent()))
						.findViewById(R.id.viewPhotoImage);
				if (viewPhotoImage != null) {
					viewPhotoImage.setVisibility(View.VISIBLE);
				}
				view.setVisibility(View.INVISIBLE);
				return;
			}
			// find the comment list that holds the clicked view
			View parent = (View) view.getParent();
			// Walks up the parents until a ListView is found; a button outside any ListView loads
			// nothing.
			while (parent != null) {
				if (parent instanceof ListView) {
					break;
				}
				parent = (View) parent.getParent();
			}
			if (parent == null)
				return;
			loadComments(view, (ListView) parent, currentIndex,
					true);
		}
			break;
		case R.id.inbox_compose_mail:
			// Login here is judged by the stored login platform preference, not by
			// VeldelinApplication.isLoggedIn().
			boolean isLoggedIn = PreferenceManager.getDefaultSharedPreferences(this).getString(
					"login_user_platform", null) != null;
			if (!isLoggedIn) {
				// Without a stored platform, opens AccountActivity with the flag asking it to show
				// its login dialog.
				Intent loginIntent = new Intent(this, AccountActivity.class);
				loginIntent.putExtra("show_login_dialog", true);
				startActivity(loginIntent);
				return;
			}
			// comment
			Intent intent = new Intent(this, SendCommentActivity.class);
			intent.putExtra("extra_joke", joke);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the page width and stores the new orientation, then posts a RefreshRunnable
		// 150 ms later rather than refreshing at once.
		pageWidth = getWindowManager().getDefaultDisplay().getWidth() - padding * 2;
		orientation = newConfig.orientation;
		handler.postDelayed(new RefreshRunnable(this), 150);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (jokes == null) {
			finish();
			return;
		}

		applyFontSize();

		// pageWidth subtracts this padding twice from the display width, once per side.
		padding = CommonUtils.dipToPx(this, 15f);
		pageWidth = getWindowManager().getDefaultDisplay().getWidth() - padding * 2;
		orientation = CommonUtils.getOrientation(this);
		// Defaults to 0 when the extra is absent.
		currentIndex = getIntent().getIntExtra("extra_start_index", 0);
		setContentView(R.layout.view_joke);

		findViewById(R.id.view_photo_back).setOnClickListener(this);
		findViewById(R.id.joke_comment).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.viewPhotoUserName);

		slipPage = (SlipPage) findViewById(R.id.view_photo_slip_page);
		// The slip page opens at currentIndex; setLoop(false) follows.
		slipPage.init(screenListener, currentIndex);
		slipPage.setLoop(false);

		titleView.setText(((Joke) jokes.get(currentIndex)).author);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages with what 1000 so they are not delivered after destroy.
		handler.removeMessages(1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageWidth = getWindowManager().getDefaultDisplay().getWidth() - padding * 2;
		final int currentOrientation = CommonUtils.getOrientation(this);

		// An orientation change noticed only on resume still refreshes the slip page layout.
		if (currentOrientation != orientation) {
			slipPage.refreshLayout();
			orientation = currentOrientation;
		}
		if (commentSent) {
			// The flag is cleared before reloading, so one sent comment causes one reload of page
			// 1.
			commentSent = false;
			ListView listView = (ListView) slipPage.getCurrentScreenView().findViewById(R.id.comment_list);
			loadComments(((View) itemViews.get(listView)).findViewById(R.id.see_comments), listView, currentIndex, true);
		}
	}
}
