/*
 * Backs the folder picker's list with the activity's current DirectoryListing and also handles the
 * row clicks. The listing's names supply the rows, and each row's position is kept in its view
 * tags. A tap on the name view returns that folder to the caller. A tap on the expand icon loads
 * the subfolders with DirectoryLoadTask, which later replaces the listing.
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrara.mhm.R;

class DirectoryListAdapter extends BaseAdapter implements View.OnClickListener {
    final FileExplorerActivity activity;

    DirectoryListAdapter(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Before the first listing arrives, the list is empty rather than failing.
        return this.activity.listing == null ? 0 : this.activity.listing.names.size();
    }

    @Override
    public Object getItem(int position) {
        return this.activity.listing == null ? null : this.activity.listing.names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DirectoryViewHolder holder;
        // Views are inflated only when none is recycled, and the holder in the view's tag saves
        // repeated findViewById calls.
        if (view == null) {
            view = this.activity.inflater.inflate(R.layout.directory_list_item_layout, parent,
                    false);

            holder = new DirectoryViewHolder(this);
            holder.nameView = (TextView) view.findViewById(R.id.text1);
            holder.expandIcon = (ImageView) view.findViewById(R.id.expand);
            // One adapter instance serves as the click listener for every expand icon, and onClick
            // tells the views apart by id.
            holder.expandIcon.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (DirectoryViewHolder) view.getTag();
        }

        holder.nameView.setText(this.activity.listing.names.get(position));
        // Both views carry the row position, so onClick can look the name up again through
        // getItem.
        holder.nameView.setTag(Integer.valueOf(position));
        holder.expandIcon.setTag(Integer.valueOf(position));

        return view;
    }

    @Override
    public void onClick(View v) {
        String name = (String) getItem((Integer) v.getTag());
        // The name view returns the joined path as "DirPath" with RESULT_OK, and any other view
        // (the expand icon) opens the folder instead. For example, path "/sdcard" and name "DCIM"
        // give "/sdcard/DCIM" either way.
        if (v.getId() == R.id.text1) {
            String dirPath = this.activity.listing.path + "/" + name;
            Intent extra = new Intent();
            extra.putExtra("DirPath", dirPath);
            this.activity.setResult(Activity.RESULT_OK, extra);
            this.activity.finish();
        } else {
            String dirPath = this.activity.listing.path + "/" + name;
            // The progress dialog stays up until DirectoryLoadTask hides it in showDirectories.
            this.activity.progressDialog.show();
            DirectoryLoadTask task = new DirectoryLoadTask(this.activity);
            task.execute(dirPath);
        }
    }
}
