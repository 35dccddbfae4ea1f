/*
 * Single-method callback told when a view has been dismissed.
 */
package com.obrara.mhm.view;

public interface ViewDismissListener {
    void onDismiss();
}
