/*
 * Accepts drag movement events from the manager list and ignores them.
 */
package com.obrara.mhm.activities;

import com.obrara.mhm.view.DragListener;

class FilterManagerNoOpListener implements DragListener {
    final FilterManagerActivity activity;

    FilterManagerNoOpListener(FilterManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrag(int x, int y) {
    }
}
