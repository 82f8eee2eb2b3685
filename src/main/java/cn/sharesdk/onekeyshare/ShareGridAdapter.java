/*
 * Renders each share target as an icon and a label from the grid_item layout. The icon is found by
 * name at run time: the Platform or CustomShare name is lower-cased, prefixed with logo_ and
 * looked up as a drawable in the app package. The label comes from CommonUtils.getDisplayName.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.veldelin.xiaohua.R;
import com.veldelin.xiaohua.util.CommonUtils;

import java.util.List;

public class ShareGridAdapter extends ArrayAdapter {
	private LayoutInflater mLayoutInflater;

	public ShareGridAdapter(Context context, List objects) {
		super(context, 0, objects);
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns 0 for null, for objects that are neither Platform nor CustomShare, and when no
	 * drawable has the built name, because getIdentifier returns 0 on a miss. For example, a
	 * target named QQ looks up logo_qq.
	 */
	private int getIcon(Object item){
		int resId = 0;
		if ( null != item) {
			String nameString = null;
			if(item instanceof Platform) {
				nameString = ((Platform) item).getName();
			}else if(item instanceof CustomShare) {
				nameString = ((CustomShare) item).getName();
			}
			if (null != nameString) {
				StringBuilder sb = new StringBuilder();
				sb.append("logo_").append(nameString.toLowerCase());
				resId = getContext().getResources().getIdentifier(sb.toString(),
							"drawable", getContext().getPackageName());	
			}
		}
			
		return resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item =  getItem(position);
		ImageView image;
		TextView text;
		// A recycled convertView is reused; only a null one is inflated, attached to parent's
		// layout params but not added to it.
		if ( null == convertView ) {
			convertView = mLayoutInflater.inflate(R.layout.grid_item, parent,
					false);
		}
		
		image = (ImageView)convertView.findViewById(R.id.weibo_img);
		text = (TextView)convertView.findViewById(R.id.weibo_txt);
		
		image.setImageResource(getIcon(item));
		text.setText(CommonUtils.getDisplayName(getContext(), item) );
		
		return convertView;
	}
}
