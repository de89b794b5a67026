package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmeLix.R;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

/**
 * The text editor's font list: each row previews the current text in its font, and the row of the
 * current font takes the settings' selection colours. A row's tag is its font's file.
 */
public class FontAdapter extends ArrayAdapter<FontItem> {
	int resource;
	String text;

	public FontAdapter(Context context, int resource, FontItem[] items) {
		super(context, resource, items);
		this.resource = resource;
		setTextForAdapter();
	}

	/** Rows show TelmeLix.CURRENT_TEXT from now on. */
	public void setTextForAdapter() {
		text = TelmeLix.CURRENT_TEXT;
		// Visible rows are drawn again with the new text.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. Both branches below must set the background and the text colour, or a
		// row keeps the colours of the row it last showed.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}

		FontItem item = getItem(position);
		TextView textView = (TextView) convertView.findViewById(R.id.fontTextView);
		textView.setText(text);
		textView.setTypeface(item.typeface);
		textView.setTag(item.file);

		if (item.file.equals(TelmeLix.CURRENT_FONT)) {
			// The settings' colours are kept without "#". A value that is not hex makes
			// Color.parseColor throw IllegalArgumentException.
			convertView.setBackgroundColor(Color.parseColor("#" + Constants.fontSelectionSelectedBackgroundColor));
			textView.setTextColor(Color.parseColor("#" + Constants.fontSelectionSelectedColor));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			textView.setTextColor(Color.parseColor("#" + Constants.fontSelectionNotSelectedColor));
		}

		return convertView;
	}
}
