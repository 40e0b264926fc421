package com.mw.applockerblocker.services.accessibility.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.WindowManager;

import com.mw.applockerblocker.storage.PhotosManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Silently takes a front camera photo and saves it to a free file of PhotosManager.
 */
public class TakePhotoManager {
    private Context context;
    private OnCaptureStatus onCaptureStatus;

    /**
     * The preview goes to a dummy texture, so no view is added to the window manager.
     */
    public TakePhotoManager(Context context, WindowManager windowManager) {
        this.context = context;
    }

    public void setOnCaptureStatus(OnCaptureStatus onCaptureStatus) {
        this.onCaptureStatus = onCaptureStatus;
    }

    /**
     * Takes the photo and reports status 0 with the file path, or 1 with the error text
     */
    public void capture() {
        Camera camera = null;
        try {
            int frontId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontId = i;
                    break;
                }
            }
            if (frontId == -1) {
                report(1, "No front camera");
                return;
            }
            final Camera frontCamera = Camera.open(frontId);
            camera = frontCamera;
            // The rotation is written to EXIF, which the photo viewer reads.
            Camera.Parameters parameters = frontCamera.getParameters();
            parameters.setRotation(info.orientation);
            frontCamera.setParameters(parameters);
            frontCamera.setPreviewTexture(new SurfaceTexture(0));
            frontCamera.startPreview();
            frontCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    try {
                        File file = new PhotosManager(context).getPhotoFile();
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(data);
                        out.close();
                        report(0, file.getAbsolutePath());
                    } catch (Exception e) {
                        report(1, e.toString());
                    } finally {
                        frontCamera.release();
                    }
                }
            });
        } catch (Exception e) {
            if (camera != null) camera.release();
            report(1, e.toString());
        }
    }

    private void report(int status, String payload) {
        if (onCaptureStatus != null) onCaptureStatus.onStatus(new CaptureStatus(status, payload));
    }

    public interface OnCaptureStatus {
        void onStatus(CaptureStatus captureStatus);
    }
}
