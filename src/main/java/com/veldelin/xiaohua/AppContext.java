/*
 * Holds the app's shared data in the one instance made by init: statistics from "/stats", per-type
 * joke lists, comment pages and favourites from the local database. Each network load runs on a
 * new thread and hands its result to a main-looper Handler, so the load methods change the lists
 * and call back on the main thread. getInstance returns null until init has run.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldelin.xiaohua.db.JokeDB;
import com.veldelin.xiaohua.db.JokeListTable;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Statistic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The tabbed app's data: the type statistics, the jokes loaded for each type, comments and the
 * favourites. Loads run on worker threads and call back on the main thread.
 */
public class AppContext {
	public static int latestTypeId = 0;
	public static boolean adsEnabled = true;
	public static int minListSize = 10;

	/**
	 * Set by init; a later init call replaces it.
	 */
	private static AppContext instance;

	/** The statistics last loaded from the server. */
	public List types = new ArrayList();
	/** The saved statistics that new-post counts compare against. */
	public List cachedTypes = new ArrayList();
	private Map items = new HashMap();
	private List favorites = new ArrayList();
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The saved statistics are read once here, when init runs.
	 */
	private AppContext(Context context) {
		this.context = context;
		TypeCacheStore.loadTypes(context, cachedTypes);
	}

	public static void init(Context context) {
		instance = new AppContext(context);
	}

	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * Linear scan where the first match wins; null means no loaded statistic has the id, as before
	 * loadTypes succeeds.
	 */
	public Statistic getType(int id) {
		for (Iterator iterator = types.iterator(); iterator.hasNext();) {
			Statistic type = (Statistic) iterator.next();
			if (type.id == id) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Without force, statistics already loaded are answered at once.
	 */
	public void loadTypes(Context context, boolean force, final TypesCallback cb) {
		// Even the cached answer is posted rather than called directly, so cb always runs later on
		// the main thread.
		if (!force && types.size() > 0) {
			if (cb != null) {
				handler.post(new Runnable() {
					public void run() {
						cb.onTypesLoaded(true);
					}
				});
			}
			return;
		}
		new Thread() {
			public void run() {
				final List list = Statistic.constructStatisticListFromResponse(VeldelinConfig.getNetworkLink().get("/stats"));
				handler.post(new Runnable() {
					public void run() {
						// An empty list counts as failure: the old statistics stay and dataReady
						// is left as it was.
						boolean success = list.size() > 0;
						if (success) {
							types.clear();
							types.addAll(list);
							VeldelinApplication.dataReady = true;
						}
						if (cb != null) {
							cb.onTypesLoaded(success);
						}
					}
				});
			}
		}.start();
	}

	/** The live list of jokes the type's screen shows. */
	public List getItems(int typeId) {
		// Made on first use and kept in the map, so every caller gets the same instance and sees
		// later pages.
		List list = (List) items.get(typeId);
		if (list == null) {
			list = new ArrayList();
			items.put(typeId, list);
		}
		return list;
	}

	public void clearCache(int typeId) {
		getItems(typeId).clear();
	}

	/** Worker threads only; null on failure. The page reads oldest first, as the list stacks pages. */
	public List fetchPage(int typeId, int pageNo) {
		List jokes = VeldelinConfig.getNetworkLink().getJokeList(typeId, pageNo);
		// E.g. a page [a, b, c] becomes [c, b, a]; null is passed through.
		if (jokes != null) {
			Collections.reverse(jokes);
		}
		return jokes;
	}

	/** Main thread only; append puts the jokes at the end, else at the front. */
	public void addPage(int typeId, List jokes, boolean append) {
		if (append) {
			getItems(typeId).addAll(jokes);
		} else {
			// Inserting at index 0 keeps the page's own order: [c, b, a] before [x] gives [c, b,
			// a, x].
			getItems(typeId).addAll(0, jokes);
		}
	}

	/**
	 * An empty page counts as a failure. With refresh the type's jokes are cleared before the page
	 * is added.
	 */
	public void loadPage(Context context, final int typeId, final int pageNo, final boolean append,
			final boolean refresh, final PageLoadListener l) {
		new Thread() {
			public void run() {
				final List jokes = fetchPage(typeId, pageNo);
				handler.post(new Runnable() {
					public void run() {
						// Clearing happens only after a non-empty page arrives, so a failed
						// refresh leaves the old jokes in place. l is called in every case and
						// must not be null.
						boolean success = jokes != null && jokes.size() > 0;
						if (success) {
							if (refresh) {
								clearCache(typeId);
							}
							addPage(typeId, jokes, append);
						}
						l.onPageLoaded(success);
					}
				});
			}
		}.start();
	}

	public void loadComments(Context context, final int jokeId, final int page, final CommentsCallback cb) {
		new Thread() {
			public void run() {
				// Any network or parse exception, such as a missing tag, leaves comments null,
				// which callers read as failure.
				List comments = null;
				int totalPages = 0;
				try {
					Document doc = VeldelinConfig.getNetworkLink().get("/comments?joke=" + jokeId + "&page=" + page).asDocument();
					totalPages = Integer.valueOf(doc.getElementsByTagName("zongyeshu").item(0).getFirstChild()
							.getNodeValue());
					NodeList docList = doc.getElementsByTagName("display");
					NodeList nameList = doc.getElementsByTagName("nicheng");
					NodeList contentList = doc.getElementsByTagName("neirong");
					NodeList dateList = doc.getElementsByTagName("riqi");
					comments = new ArrayList();
					// The count of display elements sets the comment count; the i-th name, content
					// and date elements make the i-th comment.
					for (int i = 0; i < docList.getLength(); i++) {
						Map comment = new HashMap();
						comment.put("name", nameList.item(i).getTextContent());
						comment.put("content", contentList.item(i).getTextContent());
						comment.put("date", dateList.item(i).getTextContent());
						comments.add(comment);
					}
				} catch (Exception e) {
					e.printStackTrace();
					comments = null;
				}
				final List result = comments;
				final int total = totalPages;
				handler.post(new Runnable() {
					public void run() {
						// cb must not be null.
						cb.onCommentsLoaded(result, page, total);
					}
				});
			}
		}.start();
	}

	/** The liked state CommonUtils.toggleLike remembers. */
	public boolean isLiked(Context context, Joke joke) {
		// Each joke's liked state is a boolean under its id in the liked_jokes preferences, false
		// when never stored.
		return context.getSharedPreferences("liked_jokes", Context.MODE_PRIVATE).getBoolean(
				String.valueOf(joke.id), false);
	}

	/** Looks the joke up in JokeListTable; the list the tab shows is left as it is. */
	public boolean isFavorite(int jokeId) {
		// A database is opened and closed on every call; a null row means not saved.
		JokeDB db = new JokeDB(context);
		Joke saved = new JokeListTable(db.getDatabase()).query(jokeId);
		db.close();
		return saved != null;
	}

	/** The saved jokes of JokeListTable, read anew on each call into the one list the tab shows. */
	public List getFavorites() {
		JokeDB db = new JokeDB(context);
		List saved = new JokeListTable(db.getDatabase()).query();
		db.close();
		// The same list instance is refilled each time, so a holder of an earlier result sees the
		// new contents.
		favorites.clear();
		favorites.addAll(saved);
		return favorites;
	}
}
