/*
 * Shows one joke from an in-memory list, picked by list id and index from the launching intent,
 * and lets the user step to the previous or next joke, save it locally, or share it. loadData
 * takes the joke's detail from the local database first, then from a static cache, and otherwise
 * starts a background download that fills the cache. Each path ends in a MSG_DATA_LOADED message,
 * and the handler then renders the detail through loadDataToUI. The save button is enabled only
 * for jokes not yet in the database, and sharing adapts the text to the target app.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.db.JokeDB;
import com.veldelin.xiaohua.db.JokeListTable;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.util.JokeHelper;

import java.util.Hashtable;
import java.util.List;

public class JokeDetailActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "JokeDetailActivity";
	public static final String EXTRA_JOKE_INDEX = "jokelist_index";
	public static String EXTRA_JOKE_LIST_ID = "joke_list_id";

	private int mJokeID;
	private int mJokeListID, mIndex;
	private int mSize = 0;
	private Joke mJoke, mTempJoke;
	private boolean mIsSavedData;
	WebView mWebView;
	private TextView mTitleview;
	private Button mSaveBtn; 
	private Toast mCountToast;
	CustomToast mToast;
	private ScrollView mScrollView;
	protected static final int MSG_DATA_LOADED = 10000;
	protected static final int MSG_DATA_EMPTY = 10001;
	/**
	 * Static, so detail downloaded by one instance of this screen is reused by later ones; keyed
	 * by joke id, and the shown code only adds entries.
	 */
	private static Hashtable<Integer, Joke> mJokeDetailCache = new Hashtable<Integer, Joke>();
	/**
	 * Built while the activity is constructed, so its messages, including those posted from the
	 * download thread, run on the UI thread where views may be touched.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_DATA_LOADED:
					// A download only fills the cache; the shown joke takes its detail from there, so
					// a late download for another joke does not replace it.
					if (mJoke == null)
						mJoke = mJokeDetailCache.get(mJokeID);
					loadDataToUI();
					if (mToast != null){
						mToast.dismiss();
					}
					break;
				// A failed download sends this and then MSG_DATA_LOADED, so the error toast is
				// followed by the web-link fallback in loadDataToUI.
				case MSG_DATA_EMPTY:
					Toast.makeText(JokeDetailActivity.this, getString(R.string.load_data_error), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_detail);
		// Both extras default to 0; a list id of 0 later makes loadJokeDetail refuse to download.
		mJokeListID = getIntent().getIntExtra(EXTRA_JOKE_LIST_ID, 0);
		mIndex = getIntent().getIntExtra(EXTRA_JOKE_INDEX, 0);
		mCountToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		mSaveBtn = (Button)findViewById(R.id.save);
		mWebView = (WebView)findViewById(R.id.webView1);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");		
		mScrollView = (ScrollView)findViewById(R.id.scrollView1);
		mTitleview = (TextView)findViewById(R.id.title);		
		WebView mAdview = (WebView)findViewById(R.id.webView_ad);
		mAdview.loadUrl(Advertisement.AD_URL);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.pick_last).setOnClickListener(this);
		findViewById(R.id.pick_next).setOnClickListener(this);
		try{
			loadData();
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.exception), Toast.LENGTH_SHORT).show();		
		}
	}
	 /**
	  * Also rerun on each previous or next press after mIndex changes, so it must reset every
	  * per-joke field and view. An out-of-range index throws; onCreate catches that and shows a
	  * toast.
	  */
	 private void loadData(){
		// The lists are keyed by the list id as a string, e.g. id 3 is looked up as "3".
		mSize = LaifudaoData.mJokeLists.get(""+ mJokeListID).size();
		 if(mIndex < 0 || mIndex>= mSize)
		 { throw new RuntimeException("list size:" + mSize + ", try to get index:" + mIndex); }
	    	mTempJoke = LaifudaoData.mJokeLists.get(""+mJokeListID).get(mIndex);
	    	mJokeID = mTempJoke.id;
	    	// A joke found in the database counts as saved, which later disables the save button;
	    	// otherwise the shared cache is tried.
	    	mJoke = getJokeFromDB();
	    	if(mJoke != null){
	    		mIsSavedData = true;
	    	}else{
	    		mIsSavedData = false;
	    		mJoke = mJokeDetailCache.get(mJokeID);
	    	}
 		    Log.d(TAG, "Load joke detail, id = " + mJokeID + "; Type id = " + mIsSavedData);
			// Blanks the page, scrolls to the top and hides the title, so the previous joke's text
			// is not left visible while a download runs.
			mWebView.loadData("<body bgcolor = '#f5f0ea'></body>", "text/html","utf-8");
			mWebView.postInvalidate();
			mScrollView.scrollTo(0, 0);
			mScrollView.postInvalidate();
			mTitleview.setVisibility(View.INVISIBLE);
			// Even when the detail is at hand, rendering goes through the handler, so both paths
			// share the same asynchronous step.
			if(mJoke == null){
				loadJokeDetail();
			}else{
				mHandler.sendEmptyMessage(MSG_DATA_LOADED);
			}
			if( mIsSavedData ){
				mSaveBtn.setEnabled(false);
				mSaveBtn.setTextColor(Color.GRAY);		
			}else{
				mSaveBtn.setEnabled(true);
				mSaveBtn.setTextColor(Color.WHITE);			
				mSaveBtn.setOnClickListener(this);		
			}
	}
	 	@Override
	    protected void onPause() {
	        super.onPause();
	        if (mToast != null)
	        	mToast.dismiss();
	        if (mCountToast != null) {
	        	mCountToast.cancel();
	        }
	    }

	/**
	 * Falls back to a link to the joke's web page when no detail has arrived, e.g. after a failed
	 * download, using the id of the list entry.
	 */
	private void loadDataToUI(){
			if(mJoke != null){
				String author ="<h4 align='right' color='#888888'>" + getString(R.string.author) + mJoke.author + "</h4>";
	        	mTitleview.setText(mJoke.title);
	        	mTitleview.setVisibility(View.VISIBLE);
	        	String jokeString = mJoke.contentDetail + "</br>" + author;
	        	if(mCountToast == null){
	        		mCountToast = new Toast(this);
	        		mCountToast.setDuration(Toast.LENGTH_SHORT);
	        	}
	        	// Position is 1-based: mIndex 2 in a list of 10 shows "3/10" through the
	        	// joke_index_hint format.
	        	mCountToast.setText(String.format(getString(R.string.joke_index_hint), (mIndex+1) + "/" + mSize));
	        	mCountToast.show();
	        	String htmlString = "<body bgcolor = '#f5f0ea'><p><font color='#888888'>" + jokeString + "</font</p></body>";
	        	mWebView.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
			}
			else if(mTempJoke != null)
			{
				String link = "\n<a href = \"" + String.format("http://www.jokesite.example/wangwen/%d.htm", mTempJoke.id) + "\">" + getString(R.string.view_in_web) + "</a>";
				mWebView.loadDataWithBaseURL("", link, "text/html", "UTF-8", "");
			}
	 }
	    /**
	     * Shows the CustomToast as a loading hint and hides the position toast; the handler
	     * dismisses the hint once MSG_DATA_LOADED arrives.
	     */
	    private void loadJokeDetail(){
	    	if(mJokeListID == 0){
	    		Toast.makeText(this, "Load joke error!", Toast.LENGTH_SHORT).show();
	    	}else{
	        	if (mToast == null)
	        		mToast = new CustomToast(this);
	        	if (mCountToast != null)
	        		mCountToast.cancel();
	        	mToast.show();
	        	// Captured in a final local so the thread fetches the joke chosen now, even if the
	        	// user steps to another one before it finishes.
	        	final Joke tempJoke = mTempJoke;
	             Thread thread = new Thread(){
	                 @Override
	                 public void run(){
	     	    		Joke joke = VeldelinConfig.getNetworkLink().getJokeDetail(tempJoke);
	     	    		if(joke != null)
	     	    			mJokeDetailCache.put(joke.id, joke);
	     	    		else
	     	    			mHandler.sendEmptyMessage(MSG_DATA_EMPTY);
	     	    		// Sent on success and on failure, so the loading hint is always dismissed.
	     	    		mHandler.sendEmptyMessage(MSG_DATA_LOADED);
	                 }
	             };
	             thread.start();
	     	    }
	    } 

	    private static final int MENU_ID_UPLOAD = Menu.FIRST;
	    private static final int MENU_ID_APP_SUGGEST = Menu.FIRST + 1;
	    private static final int MENU_SEARCH =  Menu.FIRST + 2;
	    private static final int MENU_REFRESH = Menu.FIRST + 3;
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	menu.add(0, MENU_ID_UPLOAD, 0, getString(R.string.upload_joke));
	        menu.add(0, MENU_ID_APP_SUGGEST, 0, getString(R.string.app_suggest));	        
	        menu.add(0, MENU_SEARCH, 0, getString(R.string.menu_search));
	        return true;
	    }

	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId()) {
	        case MENU_ID_UPLOAD:
	        	JokeHelper.uploadJoke(this);	        	
	        	break;
	        case MENU_ID_APP_SUGGEST:
	        	JokeHelper.showSuggestApps(this);
	        	break;
	        case MENU_SEARCH:
	        	JokeHelper.searchJoke(this);
	        	break;
	        }
	        return true;
	    }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share:
				createShareIntentChooser();
				break;
			case R.id.save:
				saveJoke();
				break;
			case R.id.pick_last:
				// At index 0 there is no earlier joke; a hint is shown and mIndex stays the same.
				if( mIndex <= 0 ){
					mCountToast.setText(getString(R.string.info_already_head));
					mCountToast.show();
				}else{
					mIndex--;
					loadData();
				}
				break;
			case R.id.pick_next:
				// The last valid index is mSize - 1; e.g. with 5 jokes, pressing next at index 4
				// only shows the end-of-list hint.
				if( mIndex < (mSize-1) ){
					mIndex++;
					loadData();
				}else{
					mCountToast.setText(getString(R.string.info_already_tail));
					mCountToast.show();
				}
				break;
			default:
				break;
			}
		}

	/**
	 * Opens and closes its own database handle per call; when insert reports false, the button
	 * stays enabled and a cancel message is shown.
	 */
	private void saveJoke() {
		if (mJoke != null)
		{
			 JokeDB db = new JokeDB(this); 
			 JokeListTable jokeList = new JokeListTable(db.getDatabase());
			 if(jokeList.insert(mJoke)){
				 mCountToast.setText(getString(R.string.save_ok));
				 mCountToast.show();
				 mSaveBtn.setEnabled(false);
				 mSaveBtn.setTextColor(Color.GRAY);
			 }else{
				 mCountToast.setText(getString(R.string.save_cancel));
				 mCountToast.show();
			 }
			 db.close();
		 }
	}
	/**
	 * loadData reads a null result as "not saved" and then tries the cache.
	 */
	private Joke getJokeFromDB(){
		 JokeDB db = new JokeDB(this);
		 JokeListTable jokeList = new JokeListTable(db.getDatabase());
		 Joke joke = jokeList.query(mJokeID);
		 db.close();
		 return joke;
	}

	/**
	 * Lists every activity that accepts ACTION_SEND with plain text; if none exist, no dialog is
	 * shown.
	 */
	private void createShareIntentChooser(){
		if(mJoke == null)
			return;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		PackageManager pm = getPackageManager();
		final List<ResolveInfo> items = pm.queryIntentActivities(shareIntent, 0);
		if (!(items.size() == 0)) {
			final ListView listview = new ListView(this);
			listview.setDivider(getResources().getDrawable(R.drawable.home_line));
			listview.setBackgroundColor(getResources().getColor(R.color.listview_bg));
			listview.setCacheColorHint(Color.TRANSPARENT);
			listview.setAdapter(new ShareIntentAdapter(this, items));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.share_joke));
			builder.setView(listview);
			final AlertDialog dialog = builder.show();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list position indexes the same items list that backs the adapter.
					ResolveInfo reInfo = items.get(position);
					shareJoke(reInfo);
					dialog.cancel();
				}
			});
		}
	}

	/**
	 * Mail apps get the plain text parsed from the HTML detail; other apps get the content field.
	 * All spaces, tabs and line breaks are stripped before a link is appended, so the appended
	 * newlines survive.
	 */
	private void shareJoke(ResolveInfo reInfo) {
		if (mJoke == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(reInfo.activityInfo.packageName, reInfo.activityInfo.name);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_joke_subject), mJoke.title));
		String str = mJoke.content;
		// 解析纯文本内容
		if (reInfo.activityInfo.packageName.equalsIgnoreCase("com.google.android.gm") || reInfo.activityInfo.packageName.equalsIgnoreCase("com.android.email")) {
			str = Html.fromHtml(mJoke.contentDetail).toString();
		}
		str = str.replaceAll(" ", "");
		str = str.replaceAll("\t", "");
		str = str.replaceAll("\n", "");
		str = str.replaceAll("\r", "");
		// SMS gets the mobile page link with no separator, mail gets a signature line, and every
		// other app gets the web page link on a new line.
		if (reInfo.activityInfo.packageName.equalsIgnoreCase("com.android.mms")) {
			str += String.format("http://3g.jokesite.example/wangwen/%d.htm", mJokeID);
		} else if(reInfo.activityInfo.packageName.equalsIgnoreCase("com.google.android.gm") || reInfo.activityInfo.packageName.equalsIgnoreCase("com.android.email")){
			// 增加签名和客户端地址
			str += "\n\n" + String.format(getString(R.string.send_from), "http://www.jokesite.example/client.asp");
		}else{
			str += "\n" + String.format("http://www.jokesite.example/wangwen/%d.htm", mJokeID);
		}
		intent.putExtra(Intent.EXTRA_TEXT, str);
		intent.putExtra("joke_id", mJoke.id);
		startActivity(intent);
	}
}
