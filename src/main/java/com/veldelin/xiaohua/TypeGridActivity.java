/*
 * Home screen that shows either joke categories or picture categories as a grid of buttons, chosen
 * by the EXTRA_TYPE intent extra. onCreate stores this instance and a main-thread handler in
 * static fields, served by getContext and getHandler. It then sets the global
 * VeldelinConfig.isShowJoke flag that other screens read, builds the grid from resource arrays,
 * and starts three background jobs: fetching category data into LaifudaoData.mListFromNet, an
 * update check and the suggested-app prefetch. Tapping a cell opens that category's list, except
 * the last picture cell, which opens a saved favourite. The options menu offers upload, suggested
 * apps, search and, for jokes, the hot list.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldelin.xiaohua.model.Type;
import com.veldelin.xiaohua.util.CommonUtils;
import com.veldelin.xiaohua.util.JokeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TypeGridActivity extends Activity implements AdapterView.OnItemClickListener {
	protected static final String TAG = null;
	/**
	 * Copies TypeListActivity's values, so both screens use the same type strings and extra key.
	 */
	public static String TYPE_JOKE = TypeListActivity.TYPE_JOKE, TYPE_IMAGE = TypeListActivity.TYPE_IMAGE;
	public static String EXTRA_TYPE = TypeListActivity.EXTRA_TYPE;
	/**
	 * Menu ids count up from Menu.FIRST, so each case in onOptionsItemSelected is distinct.
	 */
	private static final int MENU_ID_UPLOAD = Menu.FIRST;
	private static final int MENU_ID_APP_SUGGEST = Menu.FIRST + 1;
	private static final int MENU_SEARCH = Menu.FIRST + 2;
	private static final int MENU_HOT = Menu.FIRST + 3;

	/**
	 * Holds the most recently created instance, returned by getContext.
	 */
	private static Context mContext;

	private GridView mGrid;
	private List<Type> mList;
	private String mType;
	/**
	 * Replaced on each onCreate, so getHandler returns the newest instance's handler.
	 */
	private static Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// This handler ignores messages; getHandler hands it out for posting work to the main thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
			}
		};
		
		setContentView(R.layout.type_list_still);
		
		setWindowBG();
		
		mType = this.getIntent().getStringExtra(EXTRA_TYPE);
		// Must be set before initGridView, because TypeGridAdapter's constructor reads isShowJoke
		// to choose its icon set.
		VeldelinConfig.isShowJoke = TYPE_JOKE.equals(mType);
		initGridView();
		loadTypeListInfoFromNet();
		checkUpdate();
		// Prefetches the suggested apps so their screen can show them without waiting.
		SuggestAppActivity.initAppList();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
    @Override
	protected void onResume() {
    	super.onResume();
	}

    @Override
	protected void onPause() {
    	super.onPause();
	}

    @Override
	protected void onStop() {
    	super.onStop();
	}
	public static Handler getHandler() {
		return mHandler;
	}

	private void initGridView() {
		mGrid = (GridView) findViewById(R.id.type_gridview);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); // Remove background color of
													// the selector

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Screen width minus 100 pixels, split into 2 columns in portrait. A 480-wide screen
			// gives (480 - 100) / 2 = 190.
			int width = (getWindowManager().getDefaultDisplay().getWidth() - 100) / 2;
			mGrid.setColumnWidth(width);
		} else {
			// Landscape uses 3 columns. An 800-wide screen gives (800 - 100) / 3 = 233 with
			// integer division.
			int width = (getWindowManager().getDefaultDisplay().getWidth() - 100) / 3;
			mGrid.setColumnWidth(width);
		}

		// The three arrays are read in parallel, and entry i of each forms one Type. ids must be
		// no longer than names and infos.
		mList = new ArrayList<Type>();
		int[] ids = null;
		String[] names = null;
		String[] infos = null;

		if (mType.equals(TYPE_JOKE)) {
			ids = getResources().getIntArray(R.array.joke_type_ids);
			names = getResources().getStringArray(R.array.joke_type_names);
			infos = getResources().getStringArray(R.array.joke_type_infos);
		} else if (mType.equals(TYPE_IMAGE)) {
			ids = getResources().getIntArray(R.array.image_type_ids);
			names = getResources().getStringArray(R.array.image_type_names);
			infos = getResources().getStringArray(R.array.image_type_infos);
		}
		for (int i = 0; i < ids.length; i++) {
			mList.add(new Type(ids[i], names[i], infos[i]));
		}

		mGrid.setAdapter(new TypeGridAdapter(this, mList));

		mGrid.setOnItemClickListener(this);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		int width = (getWindowManager().getDefaultDisplay().getWidth() - 100) / 2;
    		mGrid.setColumnWidth(width);
    	} else {
    		int width = (getWindowManager().getDefaultDisplay().getWidth() - 100) / 3;
    		mGrid.setColumnWidth(width);
    	}
    }

	private void setWindowBG() {
		ImageView imageLogo = (ImageView)findViewById(R.id.image_logo);
		
		// The classic style tiles window_bg over the whole window in both directions, sets the box
		// backgrounds and hides image_background. The fashion style only changes the logo.
		if (!VeldelinConfig.isShowFashionstyle) {
			Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.window_bg);
			BitmapDrawable bg = new BitmapDrawable(src);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.getWindow().setBackgroundDrawable(bg);
			
			findViewById(R.id.layout_logo).setBackgroundResource(R.drawable.home_box1);
			findViewById(R.id.layout_grid).setBackgroundResource(R.drawable.home_box2);
			
			findViewById(R.id.image_background).setVisibility(View.INVISIBLE);
			
			imageLogo.setImageResource(R.drawable.home_logo);
			
		} else {
			imageLogo.setImageResource(R.drawable.home_logo1);
		}	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		if (mType.equals(TYPE_JOKE)) {
			intent = new Intent(this, JokeListActivity.class);
		} else if (mType.equals(TYPE_IMAGE)) {
			intent = new Intent(this, ImageListActivity.class);
			// In picture mode the last cell is the favourites entry rather than a category, so it
			// goes to gotoFav instead of ImageListActivity.
			if (position == mList.size() -1) {
				gotoFav();
				return;
			}
		} else {
			return;
		}

		// Passes the tapped Type's id, name and introduction to the list screen.
		intent.putExtra("type_id", mList.get(position).typeID);
		intent.putExtra("type_name", mList.get(position).typeName);
		intent.putExtra("type_info", mList.get(position).introduction);

		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_UPLOAD, 0, getString(R.string.upload_joke));
		menu.add(0, MENU_ID_APP_SUGGEST, 0, getString(R.string.app_suggest));
		menu.add(0, MENU_SEARCH, 0, getString(R.string.menu_search));
		// The hot item is added only in joke mode.
		if (VeldelinConfig.isShowJoke) {
			menu.add(0, MENU_HOT, 0, getString(R.string.menu_hot));
		}
		
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_UPLOAD:
			JokeHelper.uploadJoke(this);
			break;

		case MENU_ID_APP_SUGGEST:
			JokeHelper.showSuggestApps(this);
			break;
			
		case MENU_SEARCH:
			JokeHelper.searchJoke(this);
			break;
		
		case MENU_HOT:
			if (VeldelinConfig.isShowJoke) {
				goToHot();
			} else {
				gotoFav();
			}
			break;
			
		default:
			break;
		}

		return true;
	}

	private void gotoFav() {
		// Any exception while building or starting the viewer intent, such as no app to handle it,
		// is printed instead of crashing the menu tap.
		try {
			String favRootPath = PictureView.STORE_PATH;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			File rootDir = new File(favRootPath);
			// listFiles returns null when the folder is missing or unreadable; both null and empty
			// show fav_null.
			File[] fileList = rootDir.listFiles();
			if (fileList == null || fileList.length == 0) {
				Toast.makeText(this, getString(R.string.fav_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri = Uri.fromFile(fileList[0]);

			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goToHot() {
		Intent intent = null;
		if (mType.equals(TYPE_JOKE)) {
			intent = new Intent(this, JokeListActivity.class);
		} else if (mType.equals(TYPE_IMAGE)) {
			intent = new Intent(this, ImageListActivity.class);
		}  else {
			return;
		}
		// -2 is the id of the hot category, matching the extra Type appended in
		// loadTypeListInfoFromNet.
		intent.putExtra("type_id", -2);
		intent.putExtra("type_name", getString(R.string.hot));
		intent.putExtra("type_info", getString(R.string.hot));
		startActivity(intent);
	}
	
	/**
	 * Returns true with the menu left as onCreateOptionsMenu built it, so it is shown each time.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	public static Context getContext() {
		return mContext;
	}

	private void loadTypeListInfoFromNet() {
		Thread thread = new Thread() {
			public void run() {
				// The fetch runs while holding mListFromNet's monitor. notify needs that monitor
				// and wakes one thread waiting on it.
				synchronized (LaifudaoData.mListFromNet) {
					List<Type> list;
					if (mType.equals(TYPE_JOKE)) {
						list = VeldelinConfig.getNetworkLink().getJokeTypeList();
					} else {
						list = VeldelinConfig.getNetworkLink().getPictureTypeList();
					}
					
					if (list != null && list.size() > 0) {
						LaifudaoData.mListFromNet.addAll(list);
						
						// Appends a hot entry with id -2 and a single page after the fetched
						// types.
						Type typeHot = new Type(-2, "", "");
						typeHot.totalPage = 1;
						typeHot.currentPage = 1;
						LaifudaoData.mListFromNet.add(typeHot);
						
						
						LaifudaoData.mListFromNet.notify();
					}
					// The flag is set whenever the shared list has any entries, including ones
					// added by an earlier load.
					if (LaifudaoData.mListFromNet.size() > 0) {
						LaifudaoData.mIsTypeLoaded = true;
					}
				}
			}
		};
		thread.start();
	}
	
	private void checkUpdate() {
		CommonUtils.checkUpdate(this, false);
	}

}
