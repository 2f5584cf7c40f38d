/*
 * Builds a one-row menu bar: the constructor sizes the grid to one column per label, centres it,
 * attaches the click listener and sets an adapter that pairs each label with the icon at the same
 * index. The listener receives the tapped position, which is also the index into both arrays.
 */
package com.lzx.distort;

import android.content.Context;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Menu bar: a grid with one column per item, each cell an icon over its name. Cell clicks go to
 * the given listener with the item position.
 */
public class CusGridView extends GridView {

	public CusGridView(Context context, String[] text, int[] image, AdapterView.OnItemClickListener Click) {
		super(context);
		// One column per label keeps every item on a single row; an empty label array gives zero
		// columns.
		setNumColumns(text.length);
		setGravity(Gravity.CENTER);
		setOnItemClickListener(Click);
		setAdapter(getMenuAdapter(context, text, image));
	}

	/**
	 * Each item's icon is stored under "itemImage" and its name under "itemText", bound to
	 * R.id.item_image and R.id.item_text in the item_menu layout.
	 */
	private SimpleAdapter getMenuAdapter(Context context, String[] menuNameArray, int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The loop runs over the names, so the icon array must be at least as long as the name
		// array or the lookup throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		String[] from = { "itemImage", "itemText" };
		int[] to = { R.id.item_image, R.id.item_text };
		return new SimpleAdapter(context, data, R.layout.item_menu, from, to);
	}

}
