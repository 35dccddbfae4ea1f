/*
 * Wraps one android.hardware.Camera for a preview screen. createDevice opens it, startPreview
 * applies parameters through CameraUtil and shows frames on the SurfaceHolder, and releaseDevice
 * tears it down. Boolean flags record whether preview is running, a one-shot frame grab is
 * pending, a picture is in progress, or autofocus is looping. The capture, focus and preview calls
 * check these flags, so a call made while the matching work is running is ignored. Frames, focus
 * events and captured JPEG data reach the registered listener through the Camera callbacks held in
 * fields. Calls need the order createDevice, setSurfaceHolder, startPreview before any capture or
 * focus call has an effect.
 */
package com.obrara.mhm.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.utilities.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();
    /**
     * The app's own flash codes, passed to setFlashMode and listed by getSupportedFlashMode; they
     * are not the Camera.Parameters strings.
     */
    public static final int     CAMERA_FLASH_MODE_OFF = 1;
    public static final int     CAMERA_FLASH_MODE_ON = 3;
    public static final int     CAMERA_FLASH_MODE_AUTO = 2;

    /**
     * Callback targets: onPreviewTaken gets raw frame bytes from capturePreview(true),
     * previewImage gets a decoded Bitmap (possibly null) from capturePreview(false), onFocus fires
     * just before the shutter, and onPictureTaken gets the JPEG callback data.
     */
    public static interface OvjetCameraManagerListener {
        public void onPreviewTaken(byte[] data, Camera camera);
        public void previewImage(Bitmap preview);
        public void onFocus();
        public void onPictureTaken(byte[] data, Camera camera);
    }

    private OvjetCameraManagerListener mListener;
    private Camera              mCamera;
    private SurfaceHolder       mHolder;

    private boolean             mCapturePreview = false;
    private boolean             mCapturePreviewRawData = false;
    private boolean             mIsPreviewStarted = false;
    private boolean             mIsTakingPicture = false;
    private boolean             mRepeatAutofocus = false;
    /**
     * Rebuilt by resetFlashModeList each time a camera is opened, always in the order off, on,
     * auto, holding only the modes the camera reports.
     */
    private ArrayList<Integer>  mFlashMode = new ArrayList<Integer>();

    /**
     * Created on the constructing thread's Looper; the delayed shutter and repeat-focus runnables
     * run there.
     */
    private Handler             mHandler = new Handler();
    /**
     * Id 0 means the default camera from Camera.open(); setFlashMode and startPreview branch on
     * it.
     */
    private int                 mCameraId = 0;
    private int                 mCameraOrientation = 90;
    private boolean             mIsFrontCamera = false;
    private int                 mCameraRotation = 0;

    private DisplayMetrics      mDM;

    public CameraManager(DisplayMetrics dm) {
        mDM = dm;
        // Result discarded; the call loads CameraReflect, running its reflective lookups and
        // logging the camera count.
        CameraReflect.getNumberOfCameras();
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        mHolder = holder;
    }

    public void setListener(OvjetCameraManagerListener listener) {
        mListener = listener;
    }

    /**
     * Applies only when id 0 is selected, a camera is open and no picture is in progress. An
     * unrecognised code leaves the flash setting unchanged but still writes the parameters back.
     * startPreview later resets flash to off.
     */
    public void setFlashMode(int mode) {
        if(0 == mCameraId) {
            if(mCamera != null && !mIsTakingPicture) {
                Camera.Parameters param = mCamera.getParameters();
                if(mode == CAMERA_FLASH_MODE_OFF)
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                else if(mode == CAMERA_FLASH_MODE_ON)
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                else if(mode == CAMERA_FLASH_MODE_AUTO )
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                mCamera.setParameters(param);
            }
        }
    }

    /**
     * Needs mCamera open, because it reads its parameters. Matching ignores case, and a null list
     * (a camera with no flash) leaves the list empty.
     */
    private void resetFlashModeList() {
        mFlashMode.clear();
        Camera.Parameters param = mCamera.getParameters();
        List<String> list = param.getSupportedFlashModes();
        boolean offSupported = false;
        boolean onSupported = false;
        boolean autoSupported = false;
        if(null != list) {
            for(String mode : list) {
                if(mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                    offSupported = true;
                }else if(mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                    onSupported = true;
                }else if(mode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                    autoSupported = true;
                }
            }
        }
        if(offSupported)
            mFlashMode.add(CAMERA_FLASH_MODE_OFF);
        if(onSupported)
            mFlashMode.add(CAMERA_FLASH_MODE_ON);
        if(autoSupported)
            mFlashMode.add(CAMERA_FLASH_MODE_AUTO);
    }

    /**
     * Does nothing if a camera is already open. If the open fails, the exception is only logged
     * and mCamera stays null, so later calls that check it do nothing.
     */
    public void createDevice() {
        if(mCamera == null) {
            try {
                mCamera = Camera.open();

                mCameraOrientation = 90;
                resetFlashModeList();
                mIsFrontCamera = false;
                mCameraRotation = 0;
            }catch(Exception e) {
                SmartLog.getInstance().i(TAG, e.toString());
            }
        }
    }

    public ArrayList<Integer> getSupportedFlashMode() {
        return mFlashMode;
    }

    /**
     * mCameraId is set before the branch, so it keeps the requested id even when the default
     * camera is opened instead. With two cameras, id 1 opens through reflection and RotateCamera,
     * while id 0 or id 2 (past count-1 = 1) falls back to Camera.open().
     */
    public void createDevice(int cameraId) {
        if(mCamera == null) {
            try {
                mCameraId = cameraId;
                if( cameraId <= CameraManager.getNumberOfCameras()-1 && cameraId != 0) {
                    mCamera = CameraReflect.open(cameraId);
                    RotateCamera rc = new RotateCamera();
                    rc.rotateCamera(mCamera, cameraId);
                }
                else {
                    mCamera = Camera.open();

                    mCameraOrientation = 90;
                    mIsFrontCamera = false;
                    mCameraRotation = 0;
                }
                resetFlashModeList();
            }catch(Exception e) {
                SmartLog.getInstance().i(TAG, e.toString());
            }
        }
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public int getCameraRotation() {
        return mCameraRotation;
    }

    public void releaseDevice() {
        if(mCamera != null) {
            try {
                // Drops any pending one-shot frame callback before preview stops and the camera is
                // released.
                mCamera.setOneShotPreviewCallback(null);
                stopPreview();
                mCamera.release();
                mCamera = null;
            }catch(Exception e) {

            }
        }
    }

    /**
     * Chooses the size selection mode. Id 0 always uses landscape selection. Other ids use
     * portrait selection when the sensor orientation is 0 or 180. Flash is passed as off,
     * overriding any earlier setFlashMode.
     */
    public void startPreview() {
        if(mCamera != null && mHolder != null && !mIsPreviewStarted) {
            if(0 == mCameraId) {
                CameraUtil.setCameraParameter(mDM, mCamera, false, false);
            }else {
                if(0 == mCameraOrientation || 180 == mCameraOrientation) {
                    CameraUtil.setCameraParameter(mDM, mCamera, false, true);
                }else {
                    CameraUtil.setCameraParameter(mDM, mCamera, false, false);
                }
            }

            try {
                // The display must be attached before startPreview. On failure mIsPreviewStarted
                // stays false, so a later call tries again.
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                mIsPreviewStarted = true;
            }catch(Exception e) {

            }
        }
    }

    private void cancelAutoFocus() {
        if(mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
            }catch(Exception e) {

            }
        }
    }

    public void stopPreview() {
        if(mCamera != null && mIsPreviewStarted) {
            // Clears every in-progress flag. A pending repeat-focus runnable then sees
            // mRepeatAutofocus false and stops, and a decoding task's result is dropped.
            mIsPreviewStarted = false;
            cancelAutoFocus();
            mIsTakingPicture = false;
            mRepeatAutofocus = false;
            mCapturePreview = false;
            mCamera.stopPreview();
        }
    }

    /**
     * Requests exactly one frame. It is ignored while a grab is already pending or while preview
     * is not running. rawDataOnly chooses between handing over the bytes directly and decoding
     * them in a DecodingTask.
     */
    public void capturePreview(boolean rawDataOnly) {
        if(mCamera != null && !mCapturePreview && mIsPreviewStarted) {
            mCapturePreviewRawData = rawDataOnly;
            SmartLog.getInstance().i(TAG, "Request camera preview callback");
            mCamera.setOneShotPreviewCallback(mPreivewCallback);
            mCapturePreview = true;
        }
    }

    /**
     * Clearing the flag also makes a DecodingTask that is still running discard its Bitmap in
     * onPostExecute.
     */
    public void cancelCapture() {
        if(mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCapturePreview = false;
        }
    }

    /**
     * Normally focuses first, and mAutoFocusCallback fires the shutter 500 ms later. If autoFocus
     * throws, onFocus is reported and the shutter fires at once. The flag set below is what the
     * focus callback reads, and mPictureCallback clears it.
     */
    public void takePicture() {
        if(!mIsTakingPicture && mCamera != null && mIsPreviewStarted) {
            try {
                mCamera.autoFocus(mAutoFocusCallback);
            }catch(Exception e) {
                if(mListener != null) {
                    mListener.onFocus();
                }
                mCamera.takePicture(null, null, mPictureCallback);
            }
            mIsTakingPicture = true;
        }
    }

    /**
     * Starts a loop: each focus result schedules the next autoFocus after 1000 ms while
     * mRepeatAutofocus stays true. A takePicture during the loop takes the shutter branch of the
     * callback, so the loop is not rescheduled.
     */
    public void startRepeatAutofocus() {
        if(!mRepeatAutofocus && mCamera != null && mIsPreviewStarted) {
            cancelAutoFocus();
            mCamera.autoFocus(mAutoFocusCallback);
            mRepeatAutofocus = true;
        }
    }

    public void stopAutofocus() {
        if(mCamera != null) {
            cancelAutoFocus();
            mRepeatAutofocus = false;
        }
    }

    public int getOrientation() {
        return mCameraOrientation;
    }

    public static int getNumberOfCameras() {
        return CameraReflect.getNumberOfCameras();
    }

    /**
     * Decodes one preview frame on a background thread; onPostExecute runs on the UI thread.
     */
    private class DecodingTask extends AsyncTask<byte[], Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(byte[]... params) {
            byte[] data = params[0];
            Bitmap bitmap = null;
            try {
                // Reads the preview size when the task runs, so the frame must still match the
                // camera's current preview size; a camera released meanwhile gives a null Bitmap.
                Camera.Parameters p = mCamera.getParameters();
                Camera.Size size = p.getPreviewSize();
                bitmap = BitmapUtils.renderToBitmap(data, size.width, size.height);
            }catch(Throwable e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Delivers only if the grab is still wanted, then clears the flag so capturePreview
            // accepts a new request.
            if(mCapturePreview && mListener != null) {
                mListener.previewImage(result);
            }
            mCapturePreview = false;
        }
    }

    private final Camera.PreviewCallback mPreivewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if(mCapturePreview) {
                SmartLog.getInstance().i(TAG, "Preview callback");
                if(mCapturePreviewRawData) {
                    mCapturePreview = false;
                    if(null != mListener) {
                        mListener.onPreviewTaken(data, camera);
                    }
                }else {
                    new DecodingTask().execute(new byte[][]{data});
                }
            }
        }
    };

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        // The success flag is ignored, so a failed focus still leads to the picture after the 500
        // ms delay.
        @Override
        public void onAutoFocus(boolean success, final Camera camera) {
            if(mIsTakingPicture) {
                if(null != mListener) {
                    mListener.onFocus();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            camera.takePicture(null, null, mPictureCallback);
                        }catch(Exception e) {}
                    }
                }, 500);
            }else if(mRepeatAutofocus){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because stopAutofocus or stopPreview may run during the
                        // 1000 ms wait.
                        if(mRepeatAutofocus) {
                            mCamera.autoFocus(mAutoFocusCallback);
                        }
                    }
                }, 1000);
            }
        }
    };

    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Cleared before notifying, so the listener may start another takePicture from its
            // callback.
            mIsTakingPicture = false;
            if(null != mListener) {
                mListener.onPictureTaken(data, camera);
            }
        }
    };

    /**
     * Reads the sensor info for cameraId, stores its raw orientation and facing, and derives the
     * display rotation. Back camera at 90: (90-90+360)%360 = 0. Back at 270: 180. Front at 270:
     * (270+90)%360 = 0, then (360-0)%360 = 0. Front at 90: 180, then (360-180)%360 = 180.
     */
    private final class RotateCamera {
        public void rotateCamera(Camera camera, int cameraId) {
            int rotation;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            SmartLog.getInstance().i(TAG, "Camera Orientation : " + info.orientation);
            mCameraOrientation = info.orientation;

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation + 90) % 360;
                rotation = (360 - rotation) % 360;
                mIsFrontCamera = true;
            } else {
                rotation = (info.orientation - 90 + 360) % 360;
                mIsFrontCamera = false;
            }

            mCameraRotation = rotation;

            camera.setDisplayOrientation(rotation);
        }
    }
}
