/*
 * Looks up optional Camera and Camera.Parameters methods by reflection once, in a static
 * initializer, and offers static wrappers that call them when found. A method that cannot be found
 * leaves its field null, and the matching wrapper then falls back: a null list, false, one camera,
 * a null Camera, or no action. Exceptions thrown by the underlying call are handled per wrapper.
 * The three list getters and setFlashMode rethrow the cause, while cancelAutoFocus, open and
 * setDisplayOrientation swallow it, and getNumberOfCameras returns 1.
 */
package com.obrara.mhm.camera;

import android.hardware.Camera;

import com.obrara.mhm.log.SmartLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraReflect {
    private static String                   TAG = CameraReflect.class.getSimpleName();

    /**
     * Each field is null when its lookup failed; the wrappers test for null before invoking.
     */
    private static Method                   Parameters_getSupportedPreviewFpsRange;
    private static Method                   Parameters_getSupportedPictureSizes;
    private static Method                   Parameters_getSupportedPreviewSizes;
    private static Method                   Parameters_setFlashMode;
    private static Method                   Camera_getCameraInfo;
    private static Method                   Camera_CancelAutoFocus;
    private static Method                   Camera_getNumberOfCameras;
    private static Method                   Camera_open;
    private static Method                   Camera_setDisplayOrientation;

    static {
        // Runs once, on first use of the class, for example when CameraManager is constructed.
        CameraReflect.initCompatibility();
    }

    private static void initCompatibility() {
        // Each lookup has its own try, so a missing method does not stop the later lookups.
        try {
            Parameters_getSupportedPreviewFpsRange = Camera.Parameters.class.getMethod("getSupportedPreviewFpsRange");
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Parameters_getSupportedPictureSizes = Camera.Parameters.class.getMethod("getSupportedPictureSizes");
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Parameters_getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Parameters_setFlashMode = Camera.Parameters.class.getMethod("setFlashMode", String.class);
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Camera_CancelAutoFocus = Camera.class.getMethod("cancelAutoFocus");
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Camera_getNumberOfCameras = Camera.class.getMethod("getNumberOfCameras");
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Camera_open = Camera.class.getMethod("open", int.class);
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Camera_setDisplayOrientation = Camera.class.getMethod("setDisplayOrientation", int.class);
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        }
        try {
            Camera_setDisplayOrientation = Camera.class.getMethod("getCameraInfo", int.class, Class.forName("android.hardware.Camera.CameraInfo"));
        } catch (NoSuchMethodException nsme) {
            /* ignore */
        } catch (Exception e) {
            /* ignore */
        }
    }

    /**
     * Returns null when the method was not found. The cast is unchecked. An unchecked cause or
     * Error from the call is rethrown as is, and a checked cause is wrapped in a RuntimeException.
     * An access failure is printed to stderr and gives null.
     */
    public static List<int[]> getSupportedPreviewFpsRange(Camera.Parameters p) {
        List<int[]> supportedFpsRanges = null;
        try {
            supportedFpsRanges = (List<int[]>)(Parameters_getSupportedPreviewFpsRange != null ? Parameters_getSupportedPreviewFpsRange.invoke(p, new Object[0]) : null);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            System.err.println("unexpected " + ie);
        }
        return supportedFpsRanges;
    }

    /**
     * Same pattern as getSupportedPreviewFpsRange: null when not found, the call's own exceptions
     * rethrown, and access failures printed and turned into null.
     */
    public static List<Camera.Size> getSupportedPictureSizes(Camera.Parameters p) {
        List<Camera.Size> sizeList = null;
        try {
            sizeList = (List<Camera.Size>)(Parameters_getSupportedPictureSizes != null ? Parameters_getSupportedPictureSizes.invoke(p, new Object[0]) : null);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            System.err.println("unexpected " + ie);
        }
        return sizeList;
    }

    /**
     * Same pattern as the other list getters, except that an access failure is silently turned
     * into null.
     */
    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters p) {
        List<Camera.Size> sizeList = null;
        try {
            sizeList = (List<Camera.Size>)(Parameters_getSupportedPreviewSizes != null ? Parameters_getSupportedPreviewSizes.invoke(p, new Object[0]) : null);
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
        /* ignore */
        }
        return sizeList;
    }

    /**
     * Does nothing when the method was not found. Exceptions from the call are rethrown the same
     * way as in the list getters.
     */
    public static void setFlashMode(Camera.Parameters p, String m) {
        try {
            if(null != Parameters_setFlashMode)
                Parameters_setFlashMode.invoke(p, new Object[]{m});
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            /* ignore */
        }
    }

    /**
     * Returns true only when the call was made and returned normally. It returns false when the
     * method was not found or the call threw.
     */
    public static boolean cancelAutoFocus(Camera camera) {
        boolean cancelled = false;
        try {
            if (Camera_CancelAutoFocus != null) {
                Camera_CancelAutoFocus.invoke(camera, new Object[0]);
                cancelled = true;
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            /* ignore */
        }
        return cancelled;
    }

    /**
     * Falls back to 1 when the method is missing or the call fails, so CameraManager then only
     * accepts id 0. The static method is invoked with a null target, and its boxed Integer is
     * unboxed.
     */
    public static int getNumberOfCameras() {
        try {
            if(null != Camera_getNumberOfCameras) {
                int cameraCount = ((Integer)Camera_getNumberOfCameras.invoke(null, new Object[0])).intValue();
                SmartLog.getInstance().i(TAG, "Camera count : "+cameraCount);
                return cameraCount;
            }else {
                return 1;
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            return 1;
        }
    }

    /**
     * Returns null when the method was not found or when Camera.open throws, for example because
     * the camera is in use; the exception is swallowed.
     */
    public static Camera open(int camera) {
        Camera cameraObj = null;
        try {
            if(null != Camera_open) {
                SmartLog.getInstance().i(TAG, "Open camera id : "+camera);
                cameraObj = (Camera)Camera_open.invoke(null, new Object[]{camera});
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            /* ignore */
        }
        return cameraObj;
    }

    /**
     * Does nothing when the method was not found. Exceptions from the call are swallowed.
     */
    public static void setDisplayOrientation(Camera c, int degrees) {
        try {
            if(null != Camera_setDisplayOrientation) {
                SmartLog.getInstance().i(TAG, "setDisplayOrientation : "+degrees);
                Camera_setDisplayOrientation.invoke(c, new Object[]{degrees});
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            /* ignore */
        }
    }

}
