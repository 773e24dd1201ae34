package com.veldania.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the rows for a list adapter; subclasses only write getView. Every change notifies the
 * attached views.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

	protected List<T> datas = new ArrayList<T>();

	/**
	 * Keeps the given list itself, not a copy, so the caller's later changes show on the next
	 * notify.
	 */
	public void setDatas(List<T> list) {
		datas = list;
		notifyDataSetChanged();
	}

	public void addToEnd(List<T> list) {
		datas.addAll(list);
		notifyDataSetChanged();
	}

	public void clearData() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
