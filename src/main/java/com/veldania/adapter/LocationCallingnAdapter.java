/*
 * Builds list rows for branch items in one of two layouts, chosen by the tag given at
 * construction: MAP gives a name and address row, and any other tag gives a name and telephone
 * row. getView inflates a layout only when no view is passed in for reuse. It caches the two text
 * views in a ViewHolder stored as the view's tag, then fills them from the item at that position.
 * Because the tag never changes after construction, every recycled view has the layout its holder
 * expects.
 */
package com.veldania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.caomengrong.R;
import com.veldania.model.Branch;
import com.veldania.ui.help.ViewHolder;

public class LocationCallingnAdapter extends CommonBaseAdapter<Branch> {
	private LayoutInflater mInflate;
	public static final String MAP = "MapLocationFragment";
	public static final String CALL = "SpeedCallingFragment";
	private String tag;
	protected AQuery query;

	/**
	 * ctag must not be null, since getView calls equals on it for every row.
	 */
	public LocationCallingnAdapter(Context ctx, String ctag) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
		tag = ctag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 如果convertView为空
		if (convertView == null) {
			holder = new ViewHolder();
			if (tag.equals(MAP)) {
				convertView = mInflate.inflate(R.layout.map_item, parent, false);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.tv_map_company_name);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.tv_map_company_address);
			} else {
				convertView = mInflate.inflate(R.layout.speed_calling_item,
						parent, false);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.tv_company_tel);
			}
			// 将holder对象放入convertView中
			convertView.setTag(holder);
		} else {
			// 如果convertView不为null
			// 直接通过getTag取出holder对象
			holder = (ViewHolder) convertView.getTag();
		}

		// The background depends on the row's position, so it is set again each time a recycled
		// view is reused at a new place.
		convertView.setBackgroundResource(getBackground(
				position, getCount()));

		Branch info = getItem(position);
		// A recycled row may still show another branch.
		holder.textView1.setText("");
		holder.textView2.setText("");

		if (tag.equals(MAP)) {
			// If the item or a needed field is null, the row's text is left empty.
			if (info != null && info.name != null && info.address != null) {
				holder.textView1.setText(info.name + ":");
				holder.textView2.setText(info.address);
			}
		} else {
			if (info != null && info.name != null && info.tel != null) {
				holder.textView1.setText(info.name + ":");
				holder.textView2.setText(info.tel);
			}
		}
		return convertView;
	}

	/**
	 * With count 3, positions 0, 1 and 2 get the top, center and bottom backgrounds; with count 2
	 * there is no center; a lone row gets the single-item background.
	 */
	private int getBackground(int position, int count) {
		// 单独一项、第一项、最后一项和中间项使用不同背景
		return position == 0 && count == 1 ? R.drawable.setting_one_text_bg
				: position == 0 ? R.drawable.item_bg_top
						: position == count - 1 ? R.drawable.item_bg_bottom
								: R.drawable.item_bg_center;
	}
}
