/*
 * Supplies grid cells for a list of Pictures, optionally followed by one "add more" footer cell.
 * getCount adds one when addMore is set, and getView returns the single shared footer view for
 * that last position. Every other position inflates a new item view with a title and thumbnail.
 * Thumbnails come from the shared image loader, either as a drawable returned at once or through
 * its callback. Titles only stay visible when the default locale is zh-CN. The adapter keeps the
 * list it was given, so items the caller appends appear after notifyDataSetChanged.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.xiaohua.model.Picture;
import com.veldelin.xiaohua.net.AsyncImageLoader;

import java.util.List;
import java.util.Locale;

public class ImageListAdapter extends BaseAdapter{
	private List<Picture> mData;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
    private String loc;
    private boolean mIsChinese;
    private View mFootView;
    private boolean mAddMore;
    private static final String TAG = "ImageListAdapter";

	 public ImageListAdapter(Context context, List<Picture> data, boolean addMore) {  
		 this.mContext = context;
		 this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	     this.mData = data;
	     this.mAddMore = addMore;
	     loc = getLocaleLanguage();
	     // Any other locale, such as "zh-TW" or "en-US", leaves mIsChinese false, which hides the
	     // titles.
	     if(loc.equalsIgnoreCase("zh-CN"))
	    	 mIsChinese = true;
	     else
	    	 Log.d(TAG,"Current local = " + loc);
	 }  
	 
	 private String getLocaleLanguage()  
	 {  
		 Locale l = Locale.getDefault(); 
		 // Joins language and country with a dash: language "zh" with country "CN" gives "zh-CN",
		 // and an empty country gives "zh-".
		 return String.format("%s-%s", l.getLanguage(), l.getCountry());  
	 } 
	
	
	@Override
	public int getCount() {
		// For example, 20 pictures with addMore give 21 cells.
		return mAddMore ? mData.size() + 1: mData.size();
	}

	@Override
	public Picture getItem(int position) {
		// The footer position, and any position past the data, has no Picture and yields null.
		if(position >= mData.size())
		{
			return null;
		}else
		{
			return mData.get(position);
		}
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
		if(mAddMore && position == getCount() -1)
		{
			view = getAddMoreView();
		}else
		{
			// convertView is never reused, so each call inflates a new item view.
			view = mLayoutInflater.inflate(R.layout.image_list_item, parent, false);
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			ImageView imageView = (ImageView) view.findViewById(R.id.content);
	        // 获取一个特定位置的Content
			Picture image = mData.get(position);

			titleTextView.setText(image.title);
			
			if(!mIsChinese)
			{
				titleTextView.setVisibility(View.GONE);
			}
			
			// When the loader later calls back with a non-null drawable, the callback puts it on
			// the ImageView it is given.
			Drawable cacheImage = VeldelinConfig.getImageLoader()
					.loadDrawable(image.imageThumbnailUrl, imageView,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
											ImageView imageView, String imageUrl) {
										if(imageDrawable != null)
										{
											imageView.setImageDrawable(imageDrawable);	
										}
									}
								});

			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			} else {
				// Without a cached drawable, the cell starts with the failure image, which a later
				// callback can replace.
				imageView.setImageResource(R.drawable.pic_download_fail);
			}
		}
		return view;
	}
	
	private View getAddMoreView()
	{
		// The footer is inflated once and the same view is returned for every request.
		if(mFootView == null)
		{
			mFootView = LayoutInflater.from(mContext).inflate(R.layout.image_list_item, null);
			TextView titleTextView = (TextView) mFootView.findViewById(R.id.title);
			ImageView imageView = (ImageView) mFootView.findViewById(R.id.content);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        
			titleTextView.setText(mContext.getString(R.string.add_more));
			// INVISIBLE, unlike GONE, keeps the title's space, so the footer keeps the item
			// layout's shape.
			titleTextView.setVisibility(View.INVISIBLE);
			imageView.setImageResource(R.drawable.download);
		}
		return mFootView;
		
	}

}
