/*
 * Feeds a list view one row per settings title. Each row is inflated from a layout and pairs the
 * title text with an icon chosen by the row's position.
 */
package com.drariria.digitalnightclockhd.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariria.digitalnightclockhd.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<String> settingstitles;
	
	public SettingsAdapter(Context context,ArrayList<String> titles)
	{
		this.context = context;
		// The caller's list is kept by reference, so later changes to it show up here once the
		// list view refreshes.
		this.settingstitles =  titles;
	}
	
	
	@Override
	public int getCount() {
		return this.settingstitles.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.settingstitles.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids follow order rather than content.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowview = inflater.inflate(R.layout.settings_list_item, null);
		ImageView icon = (ImageView)rowview.findViewById(R.id.settingsItemIcon);
		TextView text = (TextView)rowview.findViewById(R.id.settingsItemText);
		
		text.setText(this.settingstitles.get(position));
		
		// Only positions 1 to 3 get an icon. Position 0 and any later rows keep whatever image the
		// row layout defines.
		switch(position)
		{
		case 1:
			icon.setImageResource(R.drawable.alarm_white);
			break;
		case 2:
			icon.setImageResource(R.drawable.theme_white);
			break;
		case 3:
			icon.setImageResource(R.drawable.clock_white);
			break;	
		}
		
		return rowview;
	}

}
