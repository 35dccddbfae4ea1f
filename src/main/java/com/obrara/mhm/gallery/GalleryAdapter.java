/*
 * Adapts a list of ImageGroup objects to an expandable list. Each group is shown as a plain text
 * header, and each child row shows up to four thumbnails taken from that group's items. setGroups
 * swaps the data and triggers a rebind. getChildView recycles row views through an ItemViewHolder
 * kept in the view tag. It puts a fresh ImageItem copy on each visible thumbnail, shows a
 * memory-cached bitmap at once, and otherwise asks GalleryCache for a background load. Clicks on
 * any thumbnail go to one shared ThumbnailClickListener, which reads that tag.
 */
package com.obrara.mhm.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.ImageGalleryActivity;
import com.obrara.mhm.activities.ImageGroup;
import com.obrara.mhm.activities.ImageItem;
import com.obrara.mhm.view.RotateImageView;

import java.util.List;

public class GalleryAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    ImageGalleryActivity activity;
    /**
     * One instance serves every thumbnail. It identifies the photo by the view's tag, not by
     * position.
     */
    private View.OnClickListener itemClickListener = new ThumbnailClickListener(this);
    /**
     * Null until setGroups is called, and every accessor treats null as empty. The list is held by
     * reference, not copied.
     */
    private List<ImageGroup> groups;

    public GalleryAdapter(ImageGalleryActivity activity) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * childPosition is used directly as an index into the group's items.
     */
    public ImageItem getImage(int groupPosition, int childPosition) {
        if (groups == null) {
            return null;
        }

        if (groups.get(groupPosition) == null) {
            return null;
        }

        return groups.get(groupPosition).items.get(childPosition);
    }

    public ImageGroup getGroupItem(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    /**
     * notifyDataSetChanged makes the list view re-query the group and child counts and rebind its
     * visible views.
     */
    public void setGroups(List<ImageGroup> imageGroups) {
        groups = imageGroups;
        GalleryAdapter.this.notifyDataSetChanged();
    }

    /**
     * Builds the header in code: full width, height and left padding from dimension resources, and
     * 16dip text centred vertically.
     */
    public TextView createGroupHeader(int position) {
        final Resources res = activity.getResources();
        final float groupHeight = res.getDimension(R.dimen.image_gallery_group_height);
        final float groupPadding = res.getDimension(R.dimen.image_gallery_group_padding);
        final AbsListView.LayoutParams groupLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) groupHeight);
        TextView headerView = new TextView(activity);
        // The id is the group position at creation. A recycled header keeps the id it was first
        // given.
        headerView.setId(position);
        headerView.setLayoutParams(groupLayout);
        headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        headerView.setPadding((int) groupPadding, 0, 0, 0);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return headerView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getImage(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Row index within the group, so ids repeat across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Inflation and the findViewById lookups happen once per new view. Recycled views reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_gallery_grid_item, parent, false);
            holder = new ItemViewHolder();
            holder.layouts[0] = convertView.findViewById(R.id.ImageLayout1);
            holder.layouts[1] = convertView.findViewById(R.id.ImageLayout2);
            holder.layouts[2] = convertView.findViewById(R.id.ImageLayout3);
            holder.layouts[3] = convertView.findViewById(R.id.ImageLayout4);

            holder.images[0] = (RotateImageView) convertView.findViewById(R.id.imageItem1);
            holder.images[1] = (RotateImageView) convertView.findViewById(R.id.imageItem2);
            holder.images[2] = (RotateImageView) convertView.findViewById(R.id.imageItem3);
            holder.images[3] = (RotateImageView) convertView.findViewById(R.id.imageItem4);

            // Listeners are attached once here. Whether a click does anything is controlled per
            // bind through setClickable.
            holder.images[0].setOnClickListener(itemClickListener);
            holder.images[1].setOnClickListener(itemClickListener);
            holder.images[2].setOnClickListener(itemClickListener);
            holder.images[3].setOnClickListener(itemClickListener);

            holder.labels[0] = (TextView) convertView.findViewById(R.id.textItem1);
            holder.labels[1] = (TextView) convertView.findViewById(R.id.textItem2);
            holder.labels[2] = (TextView) convertView.findViewById(R.id.textItem3);
            holder.labels[3] = (TextView) convertView.findViewById(R.id.textItem4);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Rows alternate background colour by row index within the group.
        if (childPosition % 2 == 0) {
            convertView.setBackgroundResource(android.R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.edit_sticker_list_background_color);
        }

        // Resets all four cells, because a recycled view may still hold another row's bitmaps,
        // clickable state and hidden cells.
        for (int i = 0; i < 4; ++i) {
            holder.images[i].setImageBitmap(null);
            holder.images[i].setClickable(false);
            holder.layouts[i].setVisibility(View.VISIBLE);
        }

        // With no data, the row is returned as four visible but blank cells.
        if (groups == null || groups.get(groupPosition) == null || groups.get(groupPosition).items == null) return convertView;

        final ImageGroup group = groups.get(groupPosition);
        for (int count = 0; count < 4; count++) {
            // Row r covers items 4r to 4r+3. For example, with 10 items, row 2 shows items 8 and 9
            // and hides cells 2 and 3.
            if (childPosition * 4 + count >= group.items.size()) {
                holder.layouts[count].setVisibility(View.INVISIBLE);
            } else {
                final ImageItem item = group.items.get(childPosition * 4 + count);
                // A null item leaves its cell in the reset state: visible, blank and not
                // clickable.
                if (item == null) continue;

                // 사진회전
                if (item.orientation != null && ("90".equals(item.orientation) || "180".equals(item.orientation) || "270".equals(item.orientation))) {
                    // Any orientation other than those three strings, including null, falls to 0
                    // so a recycled view does not keep an earlier rotation.
                    holder.images[count].setImageRotation(Float.valueOf(item.orientation));
                } else {
                    holder.images[count].setImageRotation(0F);
                }
                // 아이디와 이름이 있는 항목만 보이게 한다
                holder.layouts[count].setVisibility(View.INVISIBLE);

                if (item.id == 0 || item.name == null) continue;

                holder.layouts[count].setVisibility(View.VISIBLE);
                // A new copy is tagged on every bind. ThumbnailApplyRunnable compares the tag by
                // reference, so a pending load for the previous binding is ignored once the view
                // is rebound.
                holder.images[count].setTag(new ImageItem(item.id, item.name, item.orientation, item.path));
                Bitmap thumbImage = GalleryCache.getCachedBitmap(holder.images[count]);
                // On a memory hit the cell is usable at once, and getCachedBitmap has already
                // marked the copy valid.
                if (thumbImage != null) {
                    holder.images[count].setClickable(true);
                    holder.images[count].setImageBitmap(thumbImage);
                } else {
                    // On a miss the cell stays unclickable until ThumbnailApplyRunnable applies a
                    // result. No load is requested while the activity is finishing.
                    if (!activity.isFinishing()) {
                        GalleryCache.getInstance().requestThumbnail(holder.images[count]);
                    }
                }

                // Only shown cells get a label. Hidden cells may keep stale text but are
                // invisible.
                holder.labels[count].setText(item.name);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null) {
            return 0;
        }

        if (groups.get(groupPosition) == null) {
            return 0;
        }

        // Rows are ceil(items / 4). For example, 9 items give 3 rows and 0 items give 0.
        return (int) Math.ceil(groups.get(groupPosition).items.size() / 4f);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled header is assumed to be a TextView made by createGroupHeader.
        TextView headerView = (TextView) convertView;
        if (headerView == null) {
            headerView = createGroupHeader(groupPosition);
        }

        // If the group is null, the header keeps whatever text it already had.
        if (getGroupItem(groupPosition) != null) {
            headerView.setText(getGroupItem(groupPosition).title);
        }

        if (isExpanded) {
            headerView.setTextColor(activity.getResources().getColor((R.color.filter_title_text_color)));
        } else {
            headerView.setTextColor(activity.getResources().getColor((R.color.filter_desc_text_color)));
        }

        // Headers alternate background by group position, independent of the child rows'
        // alternation.
        if (groupPosition % 2 == 0) {
            headerView.setBackgroundResource(R.drawable.list_bg_white_press);
        } else {
            headerView.setBackgroundResource(R.drawable.list_bg_gray_press);
        }
        return headerView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
