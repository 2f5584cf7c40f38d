/*
 * A PopupWindow whose content is a ListView of the given strings, with the caller's listener
 * receiving item clicks. The rows are built in array order, so the clicked position is the index
 * into text.
 */
package com.lzx.distort;

import android.content.Context;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupMenu  extends PopupWindow {
	
	private static String TAG = "PopupMenu";
	Context mContext;
	ListView mlistView;

	public PopupMenu(Context context, String[] text, AdapterView.OnItemClickListener Click) {
		super(context);
		Log.i(TAG, TAG + "Construct");
		mlistView = new ListView(context);
		mlistView.setOnItemClickListener(Click);
		mlistView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mlistView.setAdapter(getMenuAdapter(context, text));
		// Outside touches are delivered to the window, and focusable lets the list take focus for
		// touches and keys.
		setOutsideTouchable(true);
		setFocusable(true);
		setContentView(mlistView);
	}
	

	/**
	 * Each string becomes a one-entry map under "itemText". SimpleAdapter binds that value to the
	 * item_popup view of each popup_item row, and an empty array gives an empty list.
	 */
	private SimpleAdapter getMenuAdapter(Context context, String[] menuNameArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		String[] from = { "itemText"};
		int[] to = {R.id.item_popup};
		return new SimpleAdapter(context, data, R.layout.popup_item, from, to);
	}

}
