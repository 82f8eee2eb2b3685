/*
 * Shows one category's jokes in a list. The type id extra picks where rows come from: -1 reads the
 * locally saved table, while other ids reuse LaifudaoData.mJokeLists or fetch a page from the
 * network. loadJokeList runs the fetch on a worker thread that waits for the type list, loads the
 * current page and posts the rows and status codes to mHandler. MSG_DATA_LOADED then adds the
 * footer and header, binds or refreshes JokeListAdapter, clears mLoading and dismisses the toast.
 * mJokeList is shared by reference with the adapter and the cache, so it is changed in place and
 * never replaced after onCreate.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.xiaohua.db.JokeDB;
import com.veldelin.xiaohua.db.JokeListTable;
import com.veldelin.xiaohua.model.APP;
import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Type;
import com.veldelin.xiaohua.util.JokeHelper;

import java.util.ArrayList;
import java.util.List;

public class JokeListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra keys read in onCreate; a missing type id falls back to 1, and missing name or
     * info leave the title views with null text.
     */
    public static final String EXTRA_TYPE_ID = "type_id";
    public static final String EXTRA_TYPE_NAME = "type_name";
    public static final String EXTRA_TYPE_INFO = "type_info";

    protected static final String TAG = "JokeListActivity";
    
    /**
     * Category id from the intent. -1 selects the saved list from the database, positive ids get
     * the load-more footer, and -3 gets no context menu delete entry.
     */
    private int mID = 1;
    private String mName;
    private String mInfo;
    /**
     * Rows the adapter draws. The same object is stored in LaifudaoData.mJokeLists under the id as
     * a string, so edits here also change the cached list.
     */
    List<Joke> mJokeList;
    /**
     * Network type record for mID, found by the worker thread on the first load and then reused
     * for paging through its currentPage and totalPage.
     */
    private Type mType;
    ListView mListView;
    /**
     * Footer and header are each inflated at most once, in the MSG_DATA_LOADED case, and compared
     * by identity in the click handlers.
     */
    private View mFootView;
    private View mHeaderView;
    private APP mApp;
    
    private JokeListAdapter mAdapter;
    /**
     * True from the start of loadJokeList until MSG_DATA_LOADED is handled; both the set and the
     * clear happen on the UI thread.
     */
    private boolean mLoading;
    
    CustomToast mToast;
    
    /**
     * Options menu ids start at Menu.FIRST, so none of them equals the context menu's item id 0.
     */
    private static final int MENU_ID_UPLOAD = Menu.FIRST;
    private static final int MENU_ID_APP_SUGGEST = Menu.FIRST + 1;
    private static final int MENU_SEARCH = Menu.FIRST + 2;
    private static final int MENU_REFRESH = Menu.FIRST + 3;
    private static final int MENU_DELETE = Menu.FIRST + 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joke_list);
        
        mID = getIntent().getIntExtra(EXTRA_TYPE_ID, 1);
        mName = getIntent().getStringExtra(EXTRA_TYPE_NAME);
        mInfo = getIntent().getStringExtra(EXTRA_TYPE_INFO);
        
        Log.d(TAG, "Display joke list: name = " + mName + "; id = " + mID);

        initUI();
        
        // id -1 is the locally saved joke list
        if (mID == -1) {
        	JokeDB jdb = new JokeDB(this);
        	JokeListTable table = new JokeListTable(jdb.getDatabase());
        	// The saved table is read on the UI thread and the database closed at once, before any
        	// row is shown.
        	mJokeList = table.query();
        	
        	jdb.close();
        	LaifudaoData.mJokeLists.put("-1", mJokeList);
            // Sending a message instead of binding directly lets onCreate return first; the rows
            // are bound when mHandler handles it.
            mHandler.sendEmptyMessage(MSG_DATA_LOADED);
        }else {
        	// A list already loaded for this id is reused, so opening the same category again
        	// shows it without a fetch.
        	mJokeList = LaifudaoData.mJokeLists.get("" + mID);
            if (mJokeList == null || mJokeList.size() == 0) {
                // A new list object is needed here because the worker thread only ever adds to
                // mJokeList in place.
                mJokeList = new ArrayList<Joke>();
                loadJokeList(false);
            }else {
                mHandler.sendEmptyMessage(MSG_DATA_LOADED);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // mToast holds the most recent loading toast; leaving the screen dismisses it even if a
        // load is still running.
        if (mToast != null) {
            mToast.dismiss();
        }
    }

    private void initUI() {
        mListView = (ListView) findViewById(R.id.listview);

        TextView titleView = (TextView) findViewById(R.id.window_title);
        titleView.setText(mName);

        TextView infoView = (TextView) findViewById(R.id.type_info);
        infoView.setText(mInfo);
        
        mListView.setDivider(getResources().getDrawable(R.drawable.home_line));
        mListView.setBackgroundColor(getResources().getColor(R.color.listview_bg));
        // A transparent cache color hint keeps the list background from being drawn black while
        // scrolling.
        mListView.setCacheColorHint(Color.TRANSPARENT);
        
        mListView.setOnItemClickListener(this);
        registerForContextMenu(mListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Every list except id -3 offers deleting the long-pressed row.
        if (mID != -3) {
            menu.add(0, 0, 0, getString(R.string.delete_item));
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = info.position;
        Joke joke = null;
        // Adapter positions include header views, so the header count is subtracted: with the
        // suggested-app header shown, position 3 removes mJokeList index 2.
        int removeIndex = position - mListView.getHeaderViewsCount();
        // Positions on the header or footer fall outside the list and remove nothing.
        if ( removeIndex >= 0 && removeIndex < mJokeList.size()) {
            joke = mJokeList.remove(removeIndex);
        }
        
        // Only the saved list (-1) also deletes the row from the database; for network lists the
        // row leaves the in-memory cached list only.
        if (mID == -1) {
        	JokeDB jdb = new JokeDB(this);
        	JokeListTable table = new JokeListTable(jdb.getDatabase());
        	table.delete(joke);
        	jdb.close();
        }
        
        // The adapter is still null when the list was empty at load time.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        
        return true;
    }
    
    /**
     * Shows the loading toast, then fetches one page on a worker thread. Results reach the UI only
     * through mHandler. Pages count down: a refresh starts at totalPage, each non-empty
     * page decrements currentPage, and 0 or below means all pages are loaded. With totalPage 3 the
     * pages go 3, 2, 1.
     */
    private synchronized void loadJokeList(final boolean refresh) {
        // One load at a time, so a second tap before the page arrives does not fetch it again.
        if (mLoading) {
            return;
        }
        mLoading = true;
        // Each load makes a new toast; mToast keeps the latest for MSG_DATA_LOADED and onPause to
        // dismiss.
        mToast = new CustomToast(this);
        mToast.show();
        
        Thread thread = new Thread() {

            @Override
            public void run() {
            	// Blocks until the type list is loaded. Whoever sets mIsTypeLoaded must notify on
            	// mListFromNet, or this thread waits forever. An interrupt is only printed, and
            	// the wait repeats.
            	if (mType == null) {
                	synchronized (LaifudaoData.mListFromNet) {
                		while(!LaifudaoData.mIsTypeLoaded) {
                			try {
								LaifudaoData.mListFromNet.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                		}
                		
                		// Linear search for the type whose typeID equals mID; with no match mType
                		// stays null and the next block reports the failure.
                		for( Type type : LaifudaoData.mListFromNet) {
                			if (type.typeID == mID) {
                				mType = type;
                                Log.d(TAG, "Totla page loaded, page = " + mType.totalPage);
                             								
                				break;
                			}
                		}
					}
				}
            	
            	if (mType == null) {
            		// MSG_DATA_LOADED goes first so the loading state clears and any rows already
            		// held are shown before the failure toast.
            		mHandler.sendEmptyMessage(MSG_DATA_LOADED);
            		mHandler.sendEmptyMessage(MSG_GOT_TOTAL_FAIL);
            	}else {
            		if (refresh) {
            			mType.currentPage = mType.totalPage;
            		}
                    if (mType.currentPage <= 0) {
                        mHandler.sendEmptyMessage(MSG_ALL_LOADED);
                    }else {
                        // Network call on this worker thread; a null or empty page leaves
                        // currentPage unchanged, so the next footer tap retries the same page.
                        final List<Joke> addList = VeldelinConfig.getNetworkLink()
                                .getJokeList(mType.typeID, mType.currentPage);
                        if (addList != null && addList.size() > 0) {
                            mType.currentPage--;
                            
                            // The rows the adapter reads change on the UI thread, before
                            // MSG_DATA_LOADED. A refresh clears the old rows only once a
                            // non-empty page has arrived, so a failed refresh keeps them.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (refresh) {
                                        mJokeList.clear();
                                    }
                                    mJokeList.addAll(addList);
                                    LaifudaoData.mJokeLists.put("" + mID, mJokeList);
                                }
                            });
                        }else {
                            mHandler.sendEmptyMessage(MSG_DATA_EMPTY);
                        }
                    }
                                   
                    // Every branch above ends here, so mLoading is always cleared; being queued
                    // after the posted Runnable, it binds the adapter only once the new rows are
                    // in mJokeList.
                    mHandler.sendEmptyMessage(MSG_DATA_LOADED);
            	}
            }
        };

        thread.start();
    }

    /**
     * Message codes the loader thread sends to mHandler.
     */
    protected static final int MSG_DATA_LOADED = 10000;
    protected static final int MSG_DATA_EMPTY = 10001;
    protected static final int MSG_GOT_TOTAL_FAIL = 10002;
    protected static final int MSG_ALL_LOADED = 10003;
    /**
     * Built while the activity is constructed on the main thread, so its messages and posted
     * Runnables run there in the order they were sent.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED: {
                    mLoading = false;
                    // Only positive ids, the network lists, get the load-more footer.
                    if (mFootView == null && mID > 0) {
                        mFootView = LayoutInflater.from(JokeListActivity.this).inflate(
                                R.layout.list_foot_add_more, null);
                        mFootView.setOnClickListener(JokeListActivity.this);
                        mListView.addFooterView(mFootView);
                    }
                    
                    // The header is an ad row built from the joke row layout, showing one
                    // suggested app chosen by time modulo list size: 1002 ms with 4 apps gives
                    // index 2.
                    if (mHeaderView == null && SuggestAppActivity.getList().size() > 0) {
                        mHeaderView = LayoutInflater.from(JokeListActivity.this).inflate(
                                R.layout.joke_list_item, null);
                        mHeaderView.setOnClickListener(JokeListActivity.this);
                        TextView titleTv = (TextView)mHeaderView.findViewById(R.id.title);
                        TextView contentTv = (TextView)mHeaderView.findViewById(R.id.content);
                        TextView dateTv = (TextView)mHeaderView.findViewById(R.id.date);
                        List<APP> apps = SuggestAppActivity.getList();
                        int index = (int)(System.currentTimeMillis() % apps.size());
                        mApp = apps.get(index);
                        titleTv.setText(mApp.title);
                        
                        contentTv.setText(mApp.feature);
                        
                        dateTv.setText(JokeListActivity.this.getString(R.string.listitem_ad));
                        
                        mListView.addHeaderView(mHeaderView);
                    }

                    // An empty list creates no adapter, so nothing is bound until a later load
                    // brings rows.
                    if (mJokeList != null && mJokeList.size() > 0) {
                        if (mAdapter == null) {
                            mAdapter = new JokeListAdapter(JokeListActivity.this, mJokeList);
                
                            mListView.setAdapter(mAdapter);
                        }else {
                            // The adapter holds this same mJokeList, so a data-changed notice is
                            // enough on later loads.
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    if (mToast != null) {
                        mToast.dismiss();
                    }
                    
                    break;
                }
                // Comes alongside MSG_DATA_LOADED, which still clears the loading state and keeps
                // the existing rows.
                case MSG_DATA_EMPTY: {
                    Toast.makeText(JokeListActivity.this, getString(R.string.load_data_error), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                case MSG_GOT_TOTAL_FAIL: {
                	Toast.makeText(JokeListActivity.this, getString(R.string.load_total_page_error), Toast.LENGTH_SHORT).show();
                	break;
                }
                case MSG_ALL_LOADED: {
                	Toast.makeText(JokeListActivity.this, getString(R.string.load_all_pages), Toast.LENGTH_SHORT).show();
                	break;
                }
                default:
                    break;
            }
        }
        
    };

    @Override
    public void onClick(View view) {
        // The footer fetches the next page; the header opens the suggested app's link.
        if (view == mFootView) {
            loadJokeList(false);
        } else if (view == mHeaderView) {
            downloadApk();
        }
    }

    private void downloadApk() {
        if (mApp != null) {
            // Opens the app's apkUrl with ACTION_VIEW; the system picks which installed app
            // handles it.
            Uri uri = Uri.parse(mApp.apkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Header and footer clicks also arrive here but are only logged; their own click listeners
        // act on them.
        if (view == mFootView) {
            Log.d(TAG, "Clicked foot view!");
        } else if(view == mHeaderView) {
            Log.d(TAG, "Clicked header view!");
        }else if(mJokeList != null){
        	Intent intent = new Intent(this, JokeDetailActivity.class);
        	intent.putExtra(JokeDetailActivity.EXTRA_JOKE_LIST_ID, mID);
        	// The detail index drops the header row: with the header shown, position 1 opens joke
        	// 0.
        	intent.putExtra(JokeDetailActivity.EXTRA_JOKE_INDEX, mHeaderView == null ? position : position - 1);
        	startActivity(intent);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ID_UPLOAD, 0, getString(R.string.upload_joke));
        menu.add(0, MENU_ID_APP_SUGGEST, 0, getString(R.string.app_suggest));
        menu.add(0, MENU_SEARCH, 0, getString(R.string.menu_search));
        // The saved list gets a delete-all entry, and the network lists get a refresh entry
        // instead.
        if (mID == -1) {
            menu.add(0, MENU_DELETE, 0, getString(R.string.delete_all));
        }else {
            menu.add(0, MENU_REFRESH, 0, getString(R.string.refresh_list));
        }
        
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_UPLOAD: {
                JokeHelper.uploadJoke(this);
                break;
            }
            case MENU_ID_APP_SUGGEST: {
                JokeHelper.showSuggestApps(this);
                break;
            }
            case MENU_SEARCH: {
                JokeHelper.searchJoke(this);
                break;
            }
            case MENU_REFRESH: {
                refreshList();
                break;
            }
            case MENU_DELETE: {
                deleteList();
                break;
            }
        }
        
        return true;
    }

    private void deleteList() {
        // Wipes the saved table and the on-screen rows; clearing mJokeList also empties the cached
        // "-1" list, since both are one object.
        if (mID == -1) {
        	JokeDB jdb = new JokeDB(this);
        	JokeListTable table = new JokeListTable(jdb.getDatabase());
        	table.deleteAll();
        	jdb.close();
        	if (mJokeList != null) {
        		mJokeList.clear();
        		if (mAdapter != null) {
        			mAdapter.notifyDataSetChanged();
				}
			}
        }
    }
    
    private void refreshList() {
        // A refresh starts again from totalPage and replaces the rows only once that page arrives
        // non-empty.
        loadJokeList(true);
    }

}
