package com.obrara.mhm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Selects a tapped ImageScrollView item: only its select icon shows, and the listener gets its name.
 */
class ScrollItemClickListener implements View.OnClickListener {
    final ImageScrollView scrollView;
    final ImageView selectIcon;
    final TextView nameView;

    ScrollItemClickListener(ImageScrollView scrollView, ImageView selectIcon, TextView nameView) {
        this.scrollView = scrollView;
        this.selectIcon = selectIcon;
        this.nameView = nameView;
    }

    @Override
    public void onClick(View v) {
        // Every icon is hidden first, so after a tap only this item's icon shows.
        this.scrollView.hideAllSelectIcons();
        this.selectIcon.setVisibility(View.VISIBLE);
        // The listener gets the item's shown name text, not its position.
        this.scrollView.listener.onItemSelected(this.scrollView, this.nameView.getText().toString());
    }
}
