/*
 * Keeps each statistic under three keys in the type_cache preferences: count_, pages_ and name_,
 * each followed by the type id. The page range goes under first_page_ and last_page_ in the same
 * file. saveType also updates AppContext's cachedTypes in memory.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldelin.xiaohua.model.Statistic;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the saved statistics (what new-post counts compare against) and each type's shown page
 * range in the preferences.
 */
public class TypeCacheStore {
	private static final String PREFS_NAME = "type_cache";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Saves the statistic and puts it in place of the saved one in AppContext.cachedTypes.
	 */
	public static void saveType(Context context, Statistic type) {
		if (type == null) {
			return;
		}
		getPrefs(context).edit().putInt("count_" + type.id, type.getCount())
				.putInt("pages_" + type.id, type.getPageCount())
				.putString("name_" + type.id, type.getName()).commit();
		List cachedTypes = AppContext.getInstance().cachedTypes;
		// Removing first, by Statistic's equals, and then adding replaces an equal entry and moves
		// it to the end.
		cachedTypes.remove(type);
		cachedTypes.add(type);
	}

	/** Fills types with the saved statistics. */
	static void loadTypes(Context context, List types) {
		SharedPreferences prefs = getPrefs(context);
		for (Iterator iterator = prefs.getAll().entrySet().iterator(); iterator.hasNext();) {
			String key = (String) ((Map.Entry) iterator.next()).getKey();
			// Only count_ keys start an entry, so the other keys in the file are skipped.
			if (key.startsWith("count_")) {
				// The id is the text after the six characters of count_; for example, count_12
				// gives 12.
				int id = Integer.parseInt(key.substring(6));
				// A missing name gives null and a missing page count gives 0.
				types.add(new Statistic(id, prefs.getString("name_" + id, null), prefs.getInt(key, 0),
						prefs.getInt("pages_" + id, 0)));
			}
		}
	}

	public static void savePageRange(Context context, int typeId, int firstPage, int lastPage) {
		getPrefs(context).edit().putInt("first_page_" + typeId, firstPage)
				.putInt("last_page_" + typeId, lastPage).commit();
	}

	/** {first, last}; 0 where nothing was saved. */
	public static int[] getPageRange(Context context, int typeId) {
		SharedPreferences prefs = getPrefs(context);
		return new int[] { prefs.getInt("first_page_" + typeId, 0), prefs.getInt("last_page_" + typeId, 0) };
	}
}
