package com.telmeLix.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telmeLix.helpers.FontItem;

public class FontAdapter extends ArrayAdapter<FontItem> {

	public FontAdapter(Context context, int resource, FontItem[] items) {
		super(context, resource, items);
	}

	public void setTextForAdapter() {
	}
}
