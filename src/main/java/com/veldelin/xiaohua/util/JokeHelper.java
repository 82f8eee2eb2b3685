/*
 * Opens the submit, suggested-app and search screens, and fills LaifudaoData.mJokeLists from the
 * bundled asset or from the server. Both loads end in addJokes, which groups jokes by their own
 * typeID. The map therefore holds one growing list per type, whichever source filled it.
 */
package com.veldelin.xiaohua.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veldelin.xiaohua.LaifudaoData;
import com.veldelin.xiaohua.R;
import com.veldelin.xiaohua.SearchResultActivity;
import com.veldelin.xiaohua.SubmitActivity;
import com.veldelin.xiaohua.SuggestAppActivity;
import com.veldelin.xiaohua.VeldelinConfig;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Type;
import com.veldelin.xiaohua.net.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu actions shared by the category screens, and the joke loads of the splash screen.
 */
public class JokeHelper {
	private static final String JOKE_ASSET = "jokes.xml";

	public static void uploadJoke(Context context) {
		context.startActivity(new Intent(context, SubmitActivity.class));
	}

	public static void showSuggestApps(Context context) {
		context.startActivity(new Intent(context, SuggestAppActivity.class));
	}

	public static void searchJoke(final Context context) {
		// The dialog uses the layout's own OK and Cancel views rather than dialog buttons, so an
		// empty keyword can keep it open and show a toast.
		View view = LayoutInflater.from(context).inflate(R.layout.serach_input_dialog, null);
		final EditText keywordEdit = (EditText) view.findViewById(R.id.serach_keyword);
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.menu_search)).setView(view).create();
		view.findViewById(R.id.search_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyword is trimmed first, so spaces alone count as empty.
				String keyword = keywordEdit.getText().toString().trim();
				if (keyword.length() == 0) {
					Toast.makeText(context, context.getString(R.string.input_null), Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				Intent intent = new Intent(context, SearchResultActivity.class);
				intent.putExtra(SearchResultActivity.EXTRA_KEYWORD, keyword);
				context.startActivity(intent);
			}
		});
		view.findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reads the jokes shipped in assets (the server's joke list XML) into LaifudaoData.mJokeLists,
	 * one list per joke type.
	 */
	public static void loadJokeFromAssets(Context context) {
		try {
			// The whole asset is read into memory and decoded as UTF-8 before parsing.
			InputStream in = context.getAssets().open(JOKE_ASSET);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			// typeId 0 is given to the parser, but grouping still follows each joke's own typeID.
			addJokes(Joke.constructJokeListFromResponse(new Response(out.toString("UTF-8")), 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the newest page of every joke type. Runs on a worker thread.
	 */
	public static void autoLoadJokes(Context context) {
		// Requests run one after another on the calling thread: one for the types, then one per
		// type for page totalPage. A null list skips that type, and the loop goes on.
		List<Type> types = VeldelinConfig.getNetworkLink().getJokeTypeList();
		if (types != null) {
			for (Type type : types) {
				List<Joke> jokes = VeldelinConfig.getNetworkLink().getJokeList(type.typeID, type.totalPage);
				if (jokes != null) {
					addJokes(jokes);
				}
			}
		}
	}

	private static void addJokes(List<Joke> jokes) {
		// Keys are the typeID as text, so 7 becomes "7". A list is made on first use, and nothing
		// is cleared or de-duplicated, so every call adds to what is already there.
		for (Joke joke : jokes) {
			List<Joke> list = LaifudaoData.mJokeLists.get("" + joke.typeID);
			if (list == null) {
				list = new ArrayList<Joke>();
				LaifudaoData.mJokeLists.put("" + joke.typeID, list);
			}
			list.add(joke);
		}
	}
}
