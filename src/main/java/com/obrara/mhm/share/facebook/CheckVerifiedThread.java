/*
 * Runs the network check of the stored token off the main thread during startup.
 */
package com.obrara.mhm.share.facebook;

class CheckVerifiedThread extends Thread {
    final FacebookUploadActivity activity;
    
    CheckVerifiedThread(FacebookUploadActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        activity.checkVerified();
    }
}
