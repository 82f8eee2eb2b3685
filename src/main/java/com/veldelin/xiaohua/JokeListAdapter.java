/*
 * Binds a list of Joke rows to the joke_list_item layout, with optional keyword highlighting in
 * each title and content. The adapter keeps the caller's list object, so the caller changes that
 * list and calls notifyDataSetChanged. setKeyword turns highlighting on, and
 * setShowKeywordHighlight can turn it off without clearing the keyword.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Joke;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JokeListAdapter extends BaseAdapter {
	
	protected static final boolean SHOW_AUTHOR = true;
	/**
	 * The keyword background.
	 */
	private int mKeywordColor= Color.YELLOW;
	private String mKeyword=null;
	private boolean mIsHighlightKeyword=false;
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Joke> mData;
	/**
	 * Horizontal row padding in pixels, read once from window_padding; getDimension returns a
	 * float that is cast down.
	 */
	int padding = 0;

	public JokeListAdapter(Context context, List<Joke> data) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mData = data;
		padding = (int)mContext.getResources().getDimension(R.dimen.window_padding);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Joke getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on each call and convertView is not reused, so no state from
		// an earlier row carries over.
		convertView = mLayoutInflater.inflate(R.layout.joke_list_item,parent,false);
		
		TextView titleView = (TextView)convertView.findViewById(R.id.title);
		TextView contentView = (TextView)convertView.findViewById(R.id.content);
		TextView authorView = (TextView)convertView.findViewById(R.id.author);
		TextView dateView = (TextView)convertView.findViewById(R.id.date);
		
		Joke joke = mData.get(position);
		// set key word
		if(mIsHighlightKeyword && mKeyword !=null && mKeyword.length() >0){
			
			SpannableString titleStr=new SpannableString(joke.title);
			SpannableString contentStr=new SpannableString(joke.content);
		    // Pattern.quote makes the keyword match literally, so "." or "*" are not regex
		    // operators. Every occurrence in title and content is marked, in any case.
		    Pattern p = Pattern.compile(Pattern.quote(mKeyword), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		    Matcher m = p.matcher(titleStr);
		    int start=0;
		    int end=0;
		    while (m.find()) {
			 	 start=m.start();
			 	 end=m.end();
			 	// EXCLUSIVE_EXCLUSIVE stops a span from growing over text inserted at its edges;
			 	// keyword "ab" in "Abcab" marks 0 to 2 and 3 to 5.
			 	titleStr.setSpan(new BackgroundColorSpan(mKeywordColor),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  }
		    m=p.matcher(contentStr);
		    while (m.find()) {
			 	 start=m.start();
			 	 end=m.end();
			 	contentStr.setSpan(new BackgroundColorSpan(mKeywordColor),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			  }
			
			titleView.setText(titleStr);
			contentView.setText(contentStr);
		}else{
			titleView.setText(joke.title);
			contentView.setText(joke.content);
		}		
		
		dateView.setText(joke.date);
		authorView.setText(joke.author);

		// Rows alternate backgrounds by adapter position, even rows using list_item_bg2; list
		// header rows are not counted.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_item_bg2);
		} else {
			convertView.setBackgroundResource(R.drawable.list_item_bg);
		}
		
		// Set after the background, because setting a background can replace the view's padding
		// with the drawable's own.
		convertView.setPadding(padding, 0, padding, 0);
		
		return convertView;
	}
	
     /**
      * Also turns highlighting on; it shows only when rows are next drawn.
      */
     public void setKeyword( String keyword ){
    	 mKeyword= keyword;
    	 mIsHighlightKeyword=true;
    }
     public void setKeywordHighlightColor(int colour) {
    	 mKeywordColor = colour ;
     }
     public void setShowKeywordHighlight(boolean show){
    	 mIsHighlightKeyword=show;
     }

}
