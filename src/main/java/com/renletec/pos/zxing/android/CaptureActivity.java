/*
 * Camera screen that decodes QR and CODE_128 codes from preview frames and ends with the first
 * decoded text. The camera opens in onResume, or once the permission or the surface arrives, and
 * is released in onPause and surfaceDestroyed. The preview display needs both an open camera and a
 * live surface, so whichever comes second starts it. Each preview frame goes through
 * MultiFormatReader, and frames without a code are skipped.
 */
package com.renletec.pos.zxing.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renletec.pos.R;
import com.renletec.pos.activity.BaseActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a payment code from the camera preview and returns its text as the "codedContent" extra
 * with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0x51;

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private boolean mHasSurface;
    /**
     * One reader is reused for every frame; its hints are set in initViews.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initBase();
        // Asked here, not in onResume: the permission dialog pauses the screen and would ask again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void findViews() {
        mSurfaceView = queryViewById(R.id.surface_view);
    }

    @Override
    public void initToolbar() {
        setToolBar(findViewById(R.id.bar));
        setToolBarTitle(R.string.capture_title);
        setLeftIcon(R.mipmap.icon_return);
    }

    @Override
    public void initViews() {
        mSurfaceView.getHolder().addCallback(this);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only these two formats are tried on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128));
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is freed whenever the screen is paused and opened again in onResume.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // When granted, the camera opens now, and a later onResume call returns early because
        // mCamera is set; when denied, the screen finishes without setting a result, so the caller
        // gets RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    /**
     * The preview callback is set as soon as the camera opens; the display is attached once the
     * surface exists.
     */
    private void openCamera() {
        // Returns early when the camera is already open or permission is missing, so the calls
        // from onResume, the permission reply and surfaceCreated open it at most once.
        if (mCamera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Null when the device has no back camera; throws when another app holds it.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            return;
        }
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // Continuous focus is set only where it is supported; other devices keep their default
        // mode.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        // Only the on-screen preview is turned; the frames delivered to onPreviewFrame are not
        // rotated.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        if (mHasSurface) {
            startPreview(mSurfaceView.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            // A failed display attach is only logged; the screen stays open without a preview.
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Null lets openCamera open the camera again on the next resume.
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // If the camera is not open yet, for example because permission came late, this tries
        // again; otherwise the open camera just needs the new surface.
        if (mCamera == null) {
            openCamera();
        } else {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Guards against frames that arrive after release.
        if (mCamera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is decoded with no crop, using the preview size read from the camera on
        // each frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
            return;
        } finally {
            // reset runs after every attempt, found or not, which clears the reader's state before
            // the next frame.
            mReader.reset();
        }
        // The camera is released before returning, so no later frame can produce a second result.
        releaseCamera();
        setResult(RESULT_OK, new Intent().putExtra("codedContent", result.getText()));
        finish();
    }
}
