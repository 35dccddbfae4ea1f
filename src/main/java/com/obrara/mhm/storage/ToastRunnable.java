/*
 * Wraps a long toast of a string resource, shown in the owner ImageFileManager's context, as a
 * Runnable.
 */
package com.obrara.mhm.storage;

import android.widget.Toast;

import com.obrara.mhm.view.ToastManager;

/* package */class ToastRunnable implements Runnable {
    final ImageFileManager owner;
    final int messageId;

    /* package */ToastRunnable(ImageFileManager owner, int messageId) {
        this.owner = owner;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        ToastManager.show(owner.context, messageId, Toast.LENGTH_LONG);
    }
};
