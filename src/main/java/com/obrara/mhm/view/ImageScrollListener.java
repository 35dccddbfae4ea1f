package com.obrara.mhm.view;

/**
 * Told by ImageScrollView which item the user tapped, by its name.
 */
public interface ImageScrollListener {
    /**
     * The tapped view is passed, so one listener can serve several of them.
     */
    void onItemSelected(ImageScrollView view, String name);
}
