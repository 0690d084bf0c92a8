package com.braletec.sig.android.activity;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview for the capture screens: opens the back camera when its surface appears, shows the
 * preview on it and releases the camera when the surface goes away. The screens take pictures
 * through the camera field.
 */
public class CapturePreview extends SurfaceView implements SurfaceHolder.Callback {

    public Camera camera;
    /** JPEG quality (1 to 100) for the pictures taken; 0 keeps the camera's own setting. */
    private final int jpegQuality;

    public CapturePreview(Context context) {
        this(context, 0);
    }

    public CapturePreview(Context context, int jpegQuality) {
        super(context);
        this.jpegQuality = jpegQuality;
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (jpegQuality > 0) {
            params.setJpegQuality(jpegQuality);
        }
        camera.setParameters(params);
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
