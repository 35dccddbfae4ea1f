/*
 * Chooses and applies camera parameters for preview and capture. These are flash on or off, JPEG
 * output, a preview frame rate, a 4:3 picture size capped by the user's image size preference, and
 * the preview size whose ratio is closest to 4:3. The parameters are written back only when the
 * camera reports preview sizes; otherwise setCameraParameter returns false and nothing is applied.
 * The chosen preview size is kept in static fields, read through the getters, which return 0 until
 * a size has been applied.
 */
package com.obrara.mhm.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obrara.mhm.log.SmartLog;
import com.obrara.mhm.preference.MHPreferenceManager;

import java.util.List;

public class CameraUtil {
    private static String TAG = CameraUtil.class.getSimpleName();

    // camera preview width, camera preview height
    private static int cameraPreviewWidth = 0;
    private static int cameraPreviewHeight = 0;

    /**
     * Returns the index of the largest 4:3 size (ratio within 0.001) whose limited side is at most
     * limit, or -1. Landscape mode limits and maximises height, and portrait mode does the same
     * for width. Example with 1600x1200, 1280x960, 640x480 in landscape and limit 1024: 1200 is
     * over the limit, 960 fits, and 480 is not larger, so the result is 1. On equal sizes the
     * first one is kept.
     */
    private static int getPictureSizeIndex(List<Camera.Size> list, float screenRatio, boolean isPortraitMode, int limit) {
        float r = 0;
        int w = 0;
        int h = 0;
        int index = 0;
        int retIndex = -1;
        for(Camera.Size size : list) {
            r = Math.abs(screenRatio-(float)size.width/(float)size.height);
            SmartLog.getInstance().i(TAG, "Supported image size : "+size.width+" "+size.height);
            if(false == isPortraitMode) {
                if(r < 0.001f) {
                    if(size.height <= limit && h < size.height) {
                        w = size.width;
                        h = size.height;
                        retIndex = index;
                    }
                }
            }else {
                if(r < 0.001f) {
                    if(size.width <= limit && w < size.width) {
                        w = size.width;
                        h = size.height;
                        retIndex = index;
                    }
                }
            }
            index++;
        }
        return retIndex;
    }

    /**
     * Returns true once parameters are written. The picture size is set only when the picture size
     * list is non-null, and the parameters are applied only when the preview size list is
     * non-null.
     */
    public static boolean setCameraParameter(DisplayMetrics dm, Camera camera, boolean autoFlash, boolean isPortrait) {
        Camera.Parameters param = camera.getParameters();;
        if(autoFlash)
            param.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        else
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        
        int screenWidth = 0;
        int screenHeight = 0;

        // screenHeight holds the shorter side of the display
        if(dm.widthPixels < dm.heightPixels) {
            screenWidth = dm.heightPixels;
            screenHeight = dm.widthPixels;
        }else {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        // Supported sizes are reported in landscape, so 4:3 is used in both orientations.
        float screenRatio = 4.0f / 3.0f;

        int pictureWidth = 0;
        int pictureHeight = 0;
        param.setPictureFormat(ImageFormat.JPEG);
        List<int[]> supportedPreviewFpsRanges = CameraReflect.getSupportedPreviewFpsRange(param);
        if(supportedPreviewFpsRanges != null) {
            // Uses the last range, which is the highest maximum fps because the platform sorts
            // these ranges ascending. A frame rate of 10 is the fallback when the range lookup is
            // unavailable.
            int[] supportedPreviewFpsRange = supportedPreviewFpsRanges.get(supportedPreviewFpsRanges.size()-1);
            param.setPreviewFpsRange(supportedPreviewFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], supportedPreviewFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }else {
            param.setPreviewFrameRate(10);
        }

        List<Camera.Size> list = param.getSupportedPictureSizes();
        // The preference maps to a limit: 640 gives 800, 800 gives 1024, and any other value gives
        // 1280. If nothing fits, selection is retried with 1280.
        int imageSize = MHPreferenceManager.getInstance().getImageSize();
        int imageSizeLimit = 1280;
        if(640 == imageSize) {
            imageSizeLimit = 800;
        }else if(800 == imageSize){
            imageSizeLimit = 1024;
        }

        int finalIndex = -1;
        if(null != list) {
            finalIndex = getPictureSizeIndex(list, screenRatio, isPortrait, imageSizeLimit);
            if(-1 == finalIndex) {
                finalIndex = getPictureSizeIndex(list, screenRatio, isPortrait, 1280);
            }

            if(-1 != finalIndex) {
                pictureWidth = list.get(finalIndex).width;
                pictureHeight = list.get(finalIndex).height;
            }
            param.setPictureSize(pictureWidth, pictureHeight);
            SmartLog.getInstance().i(TAG, "Selected picture size : "+pictureWidth+" "+pictureHeight);
        }
        // Logging only; the selection below fetches the list again.
        List<Camera.Size> pList = param.getSupportedPreviewSizes();
        if(null != pList)
        for(Camera.Size size : pList) {
            SmartLog.getInstance().i(TAG, "Supported preview size : "+size.width+" "+size.height);
        }
        List<Camera.Size> preList = param.getSupportedPreviewSizes();
        if(null != preList) {
            // Starting at 100 guarantees the first listed size is taken, and a size replaces it
            // only if its ratio gap is smaller. On an exactly equal gap, the size whose height
            // equals the screen's short side wins. Example: 1280x720 (gap about 0.444) is replaced
            // by 640x480 (gap 0). A later 960x720 with gap 0 wins only if screenHeight is 720.
            float previewGap = 100.0f;
            // falls back to the picture size when no preview size is picked
            int previewWidth = pictureWidth;
            int previewHeight = pictureHeight;
            float previewRatio;

            // Device-specific workaround: IM-A740S needs a 240x320 preview in portrait mode
            if(android.os.Build.MODEL.equalsIgnoreCase("IM-A740S") && isPortrait == true) {
                previewWidth = 240;
                previewHeight = 320;
            }else {
                for(Camera.Size size : preList) {
                    previewRatio = Math.abs(screenRatio - (float)size.width / (float)size.height);
                    if(previewRatio < previewGap || (previewRatio == previewGap && size.height == screenHeight)) {
                        previewGap = previewRatio;
                        previewWidth = size.width;
                        previewHeight = size.height;
                    }
                }
            }

            param.setPreviewSize(previewWidth, previewHeight);
            // Stored statically so code without the Camera can read the size; each call overwrites
            // it.
            cameraPreviewWidth = previewWidth;
            cameraPreviewHeight = previewHeight;
            SmartLog.getInstance().i(TAG, "Selected preview size : "+cameraPreviewWidth+" "+cameraPreviewHeight);
            camera.setParameters(param);

            return true;
        }
        return false;
    }

    public static int getCameraPreviewWidth() {
        return cameraPreviewWidth;
    }

    public static int getCameraPreviewHeight() {
        return cameraPreviewHeight;
    }
}
