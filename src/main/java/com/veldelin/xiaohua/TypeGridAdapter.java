/*
 * Adapter for the category grid that renders each Type as a button. In the fashion style the
 * button shows an icon and no text; otherwise it shows the type name. The icon set, joke or
 * picture, is chosen once in the constructor from VeldelinConfig.isShowJoke, so that flag must be
 * set before the adapter is built.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.veldelin.xiaohua.model.Type;

import java.util.List;

public class TypeGridAdapter extends ArrayAdapter<Type> {
	private LayoutInflater mLayoutInflater;

	public TypeGridAdapter(Context context, List<Type> objects) {
		super(context, 0, objects);
		// Six icons for joke mode and eight for picture mode, applied in grid order.
		if (VeldelinConfig.isShowJoke) {
			btnBgResID = new int[]{R.drawable.icon_youmo, R.drawable.icon_lengxiaohua, R.drawable.icon_wuliwangwen,
					  R.drawable.icon_qiushi, R.drawable.icon_xinwen, R.drawable.icon_shoucang};
		} else {
			btnBgResID = new int[]{R.drawable.icon_guaishi, R.drawable.icon_manhua, R.drawable.icon_biaoqing,
					  R.drawable.icon_dongwu, R.drawable.icon_tiyu, R.drawable.icon_ertong,
					  R.drawable.icon_jiaotong, R.drawable.icon_shoucang};
		}
		
		mLayoutInflater = LayoutInflater.from(context);
	}

	int[] btnBgResID; 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh cell on each call and ignores convertView.
		View result = mLayoutInflater.inflate(R.layout.type_grid_item, parent,
				false);
		Button btn = (Button) result.findViewById(R.id.type_button);
		Type type = getItem(position);
		
		if (VeldelinConfig.isShowFashionstyle) {
			// The modulo wraps extra cells back to the first icon. With six joke icons, position 6
			// uses index 0.
			btn.setBackgroundResource(btnBgResID[position % btnBgResID.length]);
			btn.setText("");
		} else {
			btn.setText(type.typeName);
		}
		
		result.setBackgroundColor(Color.TRANSPARENT);

		return result;
	}
}
