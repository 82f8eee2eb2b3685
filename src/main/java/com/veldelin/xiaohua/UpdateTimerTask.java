/*
 * A timer runs this task; it calls AppContext.loadTypes with the true flag. Whatever the success
 * flag, the callback always sends type_list_refresh and then exactly one of refresh_latest or
 * hide_count.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.content.Intent;

import com.veldelin.xiaohua.model.Statistic;

import java.util.Iterator;
import java.util.TimerTask;

/**
 * UpdateService's task: refreshes the statistics from the server, then tells the screens. The
 * latest tab is asked to refresh when the count of all jokes grew against the saved statistics,
 * else to hide its count.
 */
class UpdateTimerTask extends TimerTask {
	private Context context;

	UpdateTimerTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		AppContext.getInstance().loadTypes(context, true, new TypesCallback() {
			public void onTypesLoaded(boolean success) {
				context.sendBroadcast(new Intent("com.veldelin.laifujoke.type_list_refresh"));
				// The success flag is not read, so after a failed load the statistics already held
				// decide.
				if (getNewCount(AppContext.latestTypeId) > 0) {
					context.sendBroadcast(new Intent("com.veldelin.laifujoke.refresh_latest"));
				} else {
					context.sendBroadcast(new Intent("com.veldelin.laifujoke.hide_count"));
				}
			}
		});
	}

	/** Current count minus the saved one; 0 when either is missing. */
	static int getNewCount(int typeId) {
		Statistic current = AppContext.getInstance().getType(typeId);
		if (current == null) {
			return 0;
		}
		// The first saved entry with the same id decides.
		for (Iterator iterator = AppContext.getInstance().cachedTypes.iterator(); iterator.hasNext();) {
			Statistic saved = (Statistic) iterator.next();
			if (saved.id == typeId) {
				// For example, a current count of 120 and a saved 115 give 5; a drop gives a
				// negative number, which the check above treats like 0.
				return current.getCount() - saved.getCount();
			}
		}
		return 0;
	}
}
