/*
 * Adapter that fills each market list row with a before and an after preview image for one
 * FilterData item. getView inflates or reuses a row, stamps both images with the row position, and
 * picks the image source from the item's ids: local files, cover bitmaps, or cached files with a
 * download fallback. The adapter owns selectedPosition and the animating flag. Its shared zoom and
 * swap click listeners read and write these, so only the selected row zooms and only one animation
 * runs at a time.
 */
package com.obrara.mhm.filter.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.ImageDownloadView;
import com.obrara.mhm.view.ImageRatioMarketLayout;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends BaseAdapter
{
    private final String         TAG          = FilterListAdapter.class.getSimpleName();

    private LayoutInflater       inflater;
    private Context              context;
    private List<FilterData>     items        = new ArrayList<FilterData>();
    /**
     * Row position whose images may zoom; the image click listeners compare it with each image's
     * tag.
     */
    int                          selectedPosition;
    /**
     * Set while any zoom or shrink runs and cleared by the animation listeners, which blocks
     * further taps.
     */
    boolean                      animating    = false;
    /**
     * One listener instance of each kind serves every row, because each reads the row position
     * from the clicked view's tag.
     */
    private View.OnClickListener beforeClickListener = new BeforeImageClickListener(this);

    private View.OnClickListener afterClickListener = new AfterImageClickListener(this);

    private View.OnClickListener swapClickListener = new ImageSwapClickListener(this);

    public FilterListAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
    /**
     * Returns null when the parent is not a ViewGroup, including a view with no parent, since null
     * fails instanceof.
     */
    static ViewGroup getParentGroup(final View child)
    {
        final ViewParent parent = child.getParent();
        
        if (parent instanceof ViewGroup)
        {
            return (ViewGroup) parent;
        }
        else
        {
            return null;
        }
    }
    
    public void setSelectedPosition(int selected)
    {
        this.selectedPosition = selected;
    }

    public void setItems(final List<FilterData> items)
    {
        // A null list keeps the current items, yet observers are still notified.
        if (items != null) this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        FilterData data = items.get(position);

        // The server id is used as the row id, so items whose mServerId is 0 all share id 0.
        return data.mServerId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parentView)
    {
        final ViewHolder holder;

        if (convertView == null)
        {

            // View lookups and listener wiring happen only for new rows; recycled rows reuse the
            // holder stored in the view's tag.
            convertView = inflater.inflate(R.layout.filter_market_detail_list_item, parentView, false);
            holder = new ViewHolder();
            holder.layout = (ImageRatioMarketLayout) convertView.findViewById(R.id.market_detail_list_item_layout);
            holder.imageContainer = convertView.findViewById(R.id.ImageViewLayout);
            holder.beforeImage = (ImageDownloadView) convertView.findViewById(R.id.BeforeImage);
            holder.afterImage = (ImageDownloadView) convertView.findViewById(R.id.AfterImage);
            holder.imageContainer.setOnClickListener(swapClickListener);
            holder.beforeImage.setOnClickListener(beforeClickListener);
            holder.afterImage.setOnClickListener(afterClickListener);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags are reset on every call because a recycled row may have shown another position.
        holder.beforeImage.setTag(position);
        holder.afterImage.setTag(position);
        final FilterData data = items.get(position);

        // A null item leaves the row's images as they were.
        if (data != null)
        {
            holder.beforeImage.setRatioLayout(holder.layout);
            // Items with only a local id load "local_<id>_before.jpg" and "local_<id>_after.jpg".
            // A missing file sets a null bitmap, which clears what a recycled row last showed.
            if ((data.mServerId == 0) && (data.mLocalId != 0))
            {
                String localBeforePath = "local_" + data.mLocalId + "_before.jpg";
                Bitmap bitmapBefore = ImageFileManager.getInstance(context).loadFilterImage(localBeforePath);
                if (bitmapBefore == null)
                {
                    holder.beforeImage.setImageBitmap(null);
                }
                else
                {
                    holder.beforeImage.setImageBitmap(bitmapBefore);
                }

                String localAfterPath = "local_" + data.mLocalId + "_after.jpg";
                Bitmap bitmapAfter = ImageFileManager.getInstance(context).loadFilterImage(localAfterPath);
                if (bitmapAfter == null)
                {
                    holder.afterImage.setImageBitmap(null);
                }
                else
                {
                    holder.afterImage.setImageBitmap(bitmapAfter);
                }
            }
            else if (data.mServerId != 0 && data.mServerId < 1000)
            {
                // Server ids 1 to 999 use cover bitmaps sized previewHeight square, so id 42 reads
                // "server_42_before" and "server_42_after".
                String beforePath = "server_" + data.mServerId + "_before";
                Bitmap bitmapBefore = ImageFileManager.getInstance(context).getCoverBitmap(beforePath, LocationTracker.previewHeight, LocationTracker.previewHeight, false, false);
                holder.beforeImage.setImageBitmap(bitmapBefore);
                String afterPath = "server_" + data.mServerId + "_after";
                Bitmap bitmapAfter = ImageFileManager.getInstance(context).getCoverBitmap(afterPath, LocationTracker.previewHeight, LocationTracker.previewHeight, false, false);
                holder.afterImage.setImageBitmap(bitmapAfter);
            }
            else if (data.mServerId >= 1000)
            {
                // Ids of 1000 and up read cached files such as "server_1500_before.jpg". When a
                // file is absent, the image is cleared and setImage fetches the URL at
                // previewHeight, keyed by this class name, a side label and the URL.
                String beforePath = "server_" + data.mServerId + "_before.jpg";
                Bitmap bitmapBefore = ImageFileManager.getInstance(context).loadFilterImage(beforePath);
                if (bitmapBefore == null)
                {
                    holder.beforeImage.setImageBitmap(null);
                    holder.beforeImage.setImage(TAG + "filter_before_preview" + data.mOriginImageURL, data.mOriginImageURL, LocationTracker.previewHeight);
                }
                else
                {
                    holder.beforeImage.setImageBitmap(bitmapBefore);
                }
                
                String afterPath = "server_" + data.mServerId + "_after.jpg";
                Bitmap bitmapAfter = ImageFileManager.getInstance(context).loadFilterImage(afterPath);
                if (bitmapAfter == null)
                {
                    holder.afterImage.setImageBitmap(null);
                    holder.afterImage.setImage(TAG + "filter_after_preview" + data.mFilterImageURL, data.mFilterImageURL, LocationTracker.previewHeight);
                }
                else
                {
                    holder.afterImage.setImageBitmap(bitmapAfter);
                }
            }
            else
            {
                // Remaining items, such as ones with zero server and local ids or a negative
                // server id, show no images.
                holder.beforeImage.setImageBitmap(null);
                holder.afterImage.setImageBitmap(null);
            }

        }
        return convertView;
    }
}
