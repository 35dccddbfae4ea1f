/*
 * Builds the rows of the album picker. Each row shows an album name, shows a check mark when its
 * id equals the activity's selectedId, and gets an alternating background. Names come from the
 * list passed in, and ids come from activity.albumIds at the same position, so the two lists must
 * stay aligned index by index.
 */
package com.obrara.mhm.share.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.mhm.R;

import java.util.List;

public class AlbumListAdapter extends ArrayAdapter<String> {
    private List<String> albums;
    private Context context;
    private int layoutRes;
    
    final FacebookAlbumListActivity activity;
    
    public AlbumListAdapter(FacebookAlbumListActivity activity, Context context, int layoutRes, List objects) {
        super(context, layoutRes, objects);
        this.activity = activity;
        this.context = context;
        this.layoutRes = layoutRes;
        this.albums = objects;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AlbumItemHolder holder = null;
        
        // A row is inflated only when no recycled view is offered. The holder kept as the view's
        // tag lets later calls skip the view lookups.
        if (row == null) {
            holder = new AlbumItemHolder(this);
            
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutRes, null);
            
            holder.row = (LinearLayout)row;
            holder.title = (TextView) row.findViewById(R.id.Item);
            holder.check = (ImageView) row.findViewById(R.id.Checker);
            row.setTag(holder);
        } else {
            holder = (AlbumItemHolder) row.getTag();
        }
        
        holder.title.setText(albums.get(position));
        
        holder.check.setVisibility(View.VISIBLE);
        // Only the row whose id matches the selection keeps the check. GONE on the other rows
        // removes the space the image would take.
        if (activity.albumIds.get(position).equals(activity.selectedId)) {
            holder.check.setVisibility(View.VISIBLE);
            activity.selectedId = activity.albumIds.get(position);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        
        // Alternate row backgrounds
        if (position % 2 == 0) {
            // Even positions are white and odd ones use the list background colour, so position 3
            // gets the list colour.
            holder.row.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.row.setBackgroundColor(activity.getResources().getColor(R.color.filter_list_background_color));
        }
        
        return row;
    }
}
