/*
 * Shows the categories of one kind of content, jokes or pictures, chosen by the "type" extra, and
 * opens the matching list screen when a row is tapped. onCreate first looks in a static cache
 * keyed by that kind. On a hit it posts MSG_DATA_LOADED at once. On a miss, loadTypeList shows a
 * CustomToast and fetches the list on a background thread. That thread stores a non-empty result
 * in mList, the cache and LaifudaoData.mListFromNet, then posts MSG_DATA_LOADED so the handler
 * binds a TypeListAdapter and dismisses the toast on the main thread.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Type;

import java.util.Hashtable;
import java.util.List;

public class TypeListActivity extends Activity implements AdapterView.OnItemClickListener{
	protected static final String TAG = "TypeListActivity";
	ListView mListView;
	TextView windowTitle;
	List<Type> mList;
	CustomToast mToast;
	private String mType;
	protected static final int MSG_DATA_LOADED = 10000; //数据已经加载完毕
	public static String TYPE_JOKE="joke";
	public static String TYPE_IMAGE="picture";
	public static String EXTRA_TYPE="type";
	/**
	 * Shared by every instance of this screen and keyed by the mType value. Only non-empty lists
	 * are stored, so a failed or empty fetch is tried again the next time the screen opens.
	 */
	private static Hashtable<String,List<Type>> mTypeList = new Hashtable<String, List<Type>>();

	/**
	 * Created on the main thread, so the adapter is always set there even when the data comes from
	 * the loader thread. mList stays null when a first fetch returned nothing, and then the list
	 * is left empty.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATA_LOADED:
				if (mList != null) {
					mListView.setAdapter(new TypeListAdapter(TypeListActivity.this,mList));
				}
				if (mToast != null) {
					mToast.dismiss();
				}
				break;

			default:
				break;
			}
		};

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_list);
		// A missing extra, or one that is neither TYPE_JOKE nor TYPE_IMAGE, leaves the layout's
		// title unchanged; a missing extra also loads nothing.
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		mListView = (ListView) findViewById(R.id.listview);
		windowTitle= (TextView)findViewById(R.id.window_title);
		if(TYPE_JOKE.equals(mType)){
			windowTitle.setText(getString(R.string.type_joke));
		}else if(TYPE_IMAGE.equals(mType)){
			windowTitle.setText(getString(R.string.type_picture));
		}
		mListView.setDivider(getResources().getDrawable(R.drawable.listview_devider));
		mListView.setDividerHeight(2);
		mListView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(this);
		if(mType!=null){
			mList = mTypeList.get(mType);
			if (mList == null) {
				loadTypeList(mType);
			} else {
				// A cache hit still goes through the handler so that binding shares one path;
				// mToast is null on this path, so only the adapter is set.
				mHandler.sendEmptyMessage(MSG_DATA_LOADED);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mToast != null) {
			mToast.dismiss();
		}
	}

	private void loadTypeList(String type) {
		mToast = new CustomToast(this);
		mToast.show();
		Thread thread = new Thread() {
			public void run() {
				List<Type> list = null;
				// Branches on the mType field, not on the type parameter.
				if(mType.equals(TYPE_JOKE)){
					list = VeldelinConfig.getNetworkLink().getJokeTypeList();
				}else if(mType.equals(TYPE_IMAGE)){
					list  = VeldelinConfig.getNetworkLink().getPictureTypeList();
				}
				 
				 if (list != null && list.size() > 0) {
					 mList = list;
					 mTypeList.put(mType, list);
					 // The lists opened from here wait for the types in LaifudaoData.
					 synchronized (LaifudaoData.mListFromNet) {
						 // Runs inside the monitor of LaifudaoData.mListFromNet, so notifyAll is
						 // legal there and wakes threads waiting on that list once mIsTypeLoaded
						 // is true.
						 LaifudaoData.mListFromNet.addAll(list);
						 LaifudaoData.mIsTypeLoaded = true;
						 LaifudaoData.mListFromNet.notifyAll();
					 }
					 for(Type t : list){
						 Log.d(TAG,""+t);
					 }
				 }

				// Sent even when the fetch gave null or an empty list, so the loading toast is
				// still dismissed.
				mHandler.sendEmptyMessage(MSG_DATA_LOADED);
			}
		};
		thread.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// The position indexes mList, which is the same list the adapter shows. An mType that
		// matches neither kind leaves intent null, so the tap does nothing.
		if(mType.equals(TYPE_JOKE)){
			intent = new Intent(this,JokeListActivity.class);
			intent.putExtra("type_id", mList.get(position).typeID);
			intent.putExtra("type_name", mList.get(position).typeName);
		}else if(mType.equals(TYPE_IMAGE)){
			intent = new Intent(this,ImageListActivity.class);
			intent.putExtra("type_id", mList.get(position).typeID);
			intent.putExtra("type_name", mList.get(position).typeName);
		}
		if(intent!=null){
			startActivity(intent);
		}
		
	}

}
