/*
 * Shows one picture type's pictures in a grid. Pages are loaded from the network and the list is
 * cached in LaifudaoData.mImageLists by type id. onCreate reuses a cached list or calls
 * loadImageList. The loader thread waits for the shared type list, finds the matching Type,
 * fetches its current page and hands the results to the UI thread. MSG_DATA_LOADED then binds or
 * refreshes the adapter and dismisses the loading toast. The grid's last cell is the adapter's
 * footer, which loads another page; other cells open PictureView.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Picture;
import com.veldelin.xiaohua.model.Type;

import java.util.ArrayList;
import java.util.List;

public class ImageListActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_TYPE_ID = "type_id";
    public static final String EXTRA_TYPE_NAME = "type_name";
	
    List<Picture> mImageList;
    private int mID = 1;
    private String mName;
 
    GridView mGridView;
    TextView windowTitle;
	private Type mType;
	private ImageListAdapter mAdapter;
	CustomToast mToast;
	private boolean mLoading;
	private static final String TAG = "ImageListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list);

        // Type id 1 is used when the intent carries no id.
        mID = this.getIntent().getIntExtra(EXTRA_TYPE_ID, 1);
        mName = this.getIntent().getStringExtra(EXTRA_TYPE_NAME);
        mGridView = (GridView) findViewById(R.id.image_gridview);
        windowTitle = (TextView) findViewById(R.id.window_title);
        windowTitle.setText(mName);
        mGridView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setOnItemClickListener(this);
        // The cache is keyed by the type id as a string, e.g. "3".
        mImageList = LaifudaoData.mImageLists.get(""+mID);
        if(mImageList == null || mImageList.size() == 0)
        {
        	mImageList = new ArrayList<Picture>();
        	loadImageList();
        }else
        {
        	// A cached list is bound through the same handler path as a fresh load, which also
        	// clears mLoading and dismisses any toast.
        	mHandler.sendEmptyMessage(MSG_DATA_LOADED);
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Dismissing stops the repeating toast runnable, which would otherwise keep showing the
    	// toast after the screen is left.
    	if(mToast != null)
		{
			mToast.dismiss();
			
		}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    
	protected static final int MSG_DATA_LOADED = 10000;
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_DATA_LOADED:
				mLoading = false;
				// For an empty list no adapter is set and the grid stays blank, but mLoading is
				// still cleared and the toast dismissed.
				if(mImageList != null && mImageList.size() > 0)
				{
					if(mAdapter == null)
					{
			        	mAdapter = new ImageListAdapter(ImageListActivity.this,mImageList,true);
			        	mGridView.setAdapter(mAdapter);
					}else
					{
						mAdapter.notifyDataSetChanged();
					}
				}
				if(mToast != null)
				{
					mToast.dismiss();
				}
				break;
			}
		}
	};
    
    /**
     * Shows a loading toast and starts a background loader thread, unless a load is still running.
     */
    private synchronized void loadImageList() {
	    	// Guards against repeated footer clicks; mLoading is only cleared when MSG_DATA_LOADED
	    	// is handled.
	    	if(mLoading)
	    	{
	    		return;
	    	}
	    	mLoading = true;
	    	mToast = new CustomToast(this);
	    	mToast.show();
	        Thread dataLoader = new Thread(){
				@Override
				public void run() {
					if(mType == null)
					{
						// Wait until the type list has been loaded, then find this type
						synchronized(LaifudaoData.mListFromNet)
						{
							// Loops to survive spurious wakeups; relies on whoever loads the type
							// list setting mIsTypeLoaded and notifying on mListFromNet. An
							// interrupt is printed and the wait continues.
							while(!LaifudaoData.mIsTypeLoaded)
							{
								try {
									LaifudaoData.mListFromNet.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// If no type matches mID, mType stays null and the load ends with no
							// data.
							for(Type type : LaifudaoData.mListFromNet)
							{
								if(type.typeID == mID)
								{
									mType = type;
									Log.d(TAG,"Totla page loaded, page = " + mType.totalPage);
									break;
								}
							}
						}
					}
					// Both branches end in MSG_DATA_LOADED, so the loading state and toast are
					// always cleared, even when nothing is fetched.
					if (mType != null) {
						final List<Picture> temList = VeldelinConfig.getNetworkLink()
								.getPictureList(mType.typeID, mType.currentPage);
						if (temList != null && temList.size() > 0) {
							// The page counter only moves after a non-empty result, so the next
							// load requests the page before this one. A failed or empty fetch
							// leaves it unchanged, and the next click retries it. mType is the
							// shared Type object from LaifudaoData, so the count carries over to
							// later visits.
							mType.currentPage--;
							// The grid's list changes on the UI thread, before MSG_DATA_LOADED.
							mHandler.post(new Runnable() {
								public void run() {
									mImageList.addAll(temList);
									LaifudaoData.mImageLists.put("" + mID,
											mImageList);
								}
							});
						}
						mHandler.sendEmptyMessage(MSG_DATA_LOADED);
					}else
					{
						mHandler.sendEmptyMessage(MSG_DATA_LOADED);	
					}
				}
	        };
	        dataLoader.start();
	    }
    
   

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter is built with addMore set, so the last position is the footer: 20 pictures
		// give a count of 21, and position 20 loads more.
		if(position == mAdapter.getCount() -1)
		{
			Log.d(TAG,"Clicked foot view!");
			loadImageList();
		}else
		{
			 if(mImageList != null)
			 {
				String imageUrl = mImageList.get(position).imageUrl;
		        	
		        Intent intent = new Intent(this, PictureView.class);
		        intent.putExtra("imageUrl", imageUrl);
		        // The picture id is passed as a string extra.
		        intent.putExtra("imageName", mImageList.get(position).id + "");
		        startActivity(intent);
			 }
		}	
	}
}
