package com.braletec.sig.android.util;

import android.hardware.Camera;
import android.view.Surface;

public class QuickDepositCameraUtil {
    /**
     * Returns the first back-facing camera, or -1 when there is none.
     */
    private static int findBackCameraId() {
        int cameraId = -1;
        // Search for the back facing camera
        // get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();

        // For each camera, check its information.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }

        return cameraId;
    }

    public static int getCameraRotation(int screenOrientation) {
        // How many degrees to rotate from the home position; the home position differs by orientation.
        int rotationDegrees = 0;

        // Set up camera info.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = findBackCameraId();
        if (cameraId == -1) {
            // No back camera; use the first camera, whose facing is handled below.
            cameraId = 0;
        }
        Camera.getCameraInfo(cameraId, info);

        // Any other value leaves the rotation at 0.
        switch (screenOrientation) {
            case Surface.ROTATION_90: // Landscape, 90 deg rotation
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180: // Upside-down portrait
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270: // Reverse landscape (landscape, 270 deg rotation)
                rotationDegrees = 270;
                break;
            case Surface.ROTATION_0: // Portrait
                rotationDegrees = 0;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // With orientation 270 and rotation 90: (270 + 90) % 360 = 0, then (360 - 0) % 360 =
            // 0.
            result = (info.orientation + rotationDegrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the sum non-negative, because Java's % keeps the sign of the
            // dividend. With orientation 90 and rotation 270: (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - rotationDegrees + 360) % 360;
        }

        return result;
    }
}
