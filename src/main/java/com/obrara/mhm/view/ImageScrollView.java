/*
 * A horizontal strip of menu items, each inflated with a thumbnail, a name and a select icon, laid
 * into one LinearLayout of fixed item height. selectIcons and itemNames grow together, so one
 * index names an item in both; setSelectView uses that to show one item's icon and scroll to it.
 * In the layout editor init is skipped, leaving the container and lists unset.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;

import java.util.ArrayList;
import java.util.List;

public class ImageScrollView extends HorizontalScrollView {
    private Context context;
    private LinearLayout container;
    private List<ImageView> selectIcons;
    private List<String> itemNames;

    ImageScrollListener listener;

    public ImageScrollView(Context context) {
        super(context);
        this.context = context;

        if (isInEditMode()) {
            return;
        }

        init();
    }

    public ImageScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;

        if (isInEditMode()) {
            return;
        }

        init();
    }

    private void init() {
        this.setHorizontalScrollBarEnabled(false);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.filter_editor_scroll_view_item_size));

        this.addView(container, params);

        selectIcons = new ArrayList<ImageView>();
        itemNames = new ArrayList<String>();
    }

    public void hideAllSelectIcons() {
        int count = selectIcons.size();

        for (int i = 0; i < count; i++) {
            ImageView iconView = selectIcons.get(i);
            iconView.setVisibility(View.GONE);
        }
    }

    public void addMenuItem(Bitmap bitmap, String name) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.image_scroll_view_menu_item_layout, container, false);

        ImageView thumb = (ImageView) item.findViewById(R.id.Thumb);
        TextView nameView = (TextView) item.findViewById(R.id.Name);
        ImageView selectIcon = (ImageView) item.findViewById(R.id.SelectIcon);

        thumb.setImageBitmap(bitmap);
        nameView.setText(name);

        selectIcons.add(selectIcon);
        itemNames.add(name);

        // An item named "none" starts with its select icon shown and its name in the FONT1
        // typeface.
        if ("none".equals(name)) {
            selectIcon.setVisibility(View.VISIBLE);
            
            nameView.setVisibility(View.VISIBLE);
            nameView.setTypeface(LocationTracker.getInstance(context).getTypeface("FONT1"));
        }

        // Only items added after setListener get a click listener; earlier ones get none.
        if (listener != null) {
            item.setOnClickListener(new ScrollItemClickListener(this, selectIcon, nameView));
        }

        container.addView(item);
    }

    public void setListener(ImageScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the first item with an equal name, hides every icon and shows only its own. With no
     * match the icons are untouched and index stays 0, so the strip scrolls back to the start.
     */
    public void setSelectView(String name) {
        int count = itemNames.size();
        int index = 0;

        for (int i = 0; i < count; i++) {
            String itemName = itemNames.get(i);

            if (itemName.equals(name)) {
                index = i;

                hideAllSelectIcons();

                ImageView iconView = selectIcons.get(i);
                iconView.setVisibility(View.VISIBLE);

                break;
            }
        }

        // The offset treats every item as one item size wide: index 3 with an 80 px item size
        // scrolls to x 240.
        this.smoothScrollTo((int)(index * getResources().getDimension(R.dimen.filter_editor_scroll_view_item_size)), 0);
    }
}
