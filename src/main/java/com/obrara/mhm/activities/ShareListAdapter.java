/*
 * List adapter for share rows that reuses recycled views through a ShareViewHolder stored as the
 * view tag. Each bind writes the current position into the holder and sets a click listener on the
 * row container. That listener reads the holder back and reports the item to whatever listener
 * setListener installed.
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.mhm.R;

import java.util.List;

public class ShareListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private int layoutRes;
	
	List<ShareItem> items;
	ShareItemListener listener;

	public ShareListAdapter(List<ShareItem> items, Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;
		this.layoutRes = R.layout.setting_share_list_item_layout;
	}
	
	public void setListener(ShareItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return (items != null)? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (items != null)? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ShareViewHolder holder;

		// Only a freshly inflated row looks up its child views; recycled rows reuse the holder
		// already in their tag.
		if (convertView == null) {
			view = inflater.inflate(layoutRes, parent, false);
			holder = new ShareViewHolder(this);

			holder.container = (ViewGroup) view.findViewById(R.id.MainBg);
			
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.nameView = (TextView) view.findViewById(R.id.Name);
			holder.statusView = (TextView) view.findViewById(R.id.Connected);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ShareViewHolder) view.getTag();
		}

		// The position must be refreshed on every bind, because a recycled holder still carries
		// the position of its previous row.
		holder.position = position;

		ShareItem item = items.get(position);
		if (item != null) {
			holder.nameView.setText(item.nameRes);
			holder.icon.setImageResource(item.iconRes);
			// Connected rows show the disconnect label; all others show the connecting label.
			if(item.connected) {
				holder.statusView.setText(R.string.disconnect);
			}
			else{
				holder.statusView.setText(R.string.connecting);
			}
		}

		// The click arrives on the container, so the holder is tagged there for
		// ShareItemClickListener to read.
		holder.container.setTag(holder);
		holder.container.setOnClickListener(new ShareItemClickListener(this));
		
		return view;
	}
}
