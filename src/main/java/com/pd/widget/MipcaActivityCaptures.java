/*
 * Scans a QR code with the back camera and hands its text back to the caller. The camera opens
 * once the surface exists and the activity is resumed, from whichever of surfaceCreated or
 * onResume comes last, and it closes in onPause along with the single decoding thread.
 * onPreviewFrame passes at most one frame at a time to that thread. The worker decodes the frame
 * with zxing and, on success, posts handleDecode to the UI thread, which sets RESULT_OK with the
 * extra "result" and finishes. The done flag drops every frame and result after the first one.
 */
package com.pd.widget;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pd.R;

/**
 * QR code scanner: shows the camera preview on preview_view, decodes the frames with zxing and
 * returns RESULT_OK with the extra String "result" holding the text.
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCaptures extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    /**
     * These hold the camera's preview size as read after the parameters are applied; every frame
     * is decoded at this size.
     */
    private int previewWidth;
    private int previewHeight;
    /** Only one frame is decoded at a time; frames arriving meanwhile are skipped. */
    private volatile boolean decoding;
    /**
     * Set by the first result; like decoding, it is volatile because it is read on the UI thread
     * and by the worker.
     */
    private volatile boolean done;
    private ExecutorService decoder;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Filled once in onCreate to limit decoding to QR codes read as UTF-8, and shared by every
     * decode.
     */
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captures);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.QR_CODE));
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new executor is made on every resume, because onPause shuts the previous one down and
        // a shut-down executor takes no more tasks.
        decoder = Executors.newSingleThreadExecutor();
        // When returning from a pause the surface already exists, so the camera opens here;
        // otherwise surfaceCreated opens it.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Closing the camera first removes the preview callback, so no new frame is handed to the
        // executor that is being shut down.
        closeCamera();
        decoder.shutdownNow();
        super.onPause();
    }

    private void openCamera() {
        // openCamera can be reached from both onResume and surfaceCreated; this guard keeps it to
        // one camera.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open returns null on a device with no back-facing camera; the screen then
            // ends without setting a result.
            if (camera == null) {
                finish();
                return;
            }
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous focus is set only where the camera supports it; otherwise the default
            // focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // The size is read after setParameters so that it matches the parameters actually
            // applied.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // This rotates only the on-screen preview for portrait; the frame bytes stay in the
            // camera's own orientation, and they are decoded that way.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // no camera, or it is in use
            e.printStackTrace();
            // Releases a camera that opened but failed at a later step, such as setPreviewDisplay.
            closeCamera();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames that arrive while a decode runs, after a result, or after pause are dropped; the
        // camera keeps delivering frames regardless.
        if (decoding || done || decoder.isShutdown()) {
            return;
        }
        decoding = true;
        // The size is copied now, so the worker uses this frame's dimensions even if the fields
        // change before it runs.
        final int width = previewWidth;
        final int height = previewHeight;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole frame is the crop area; the source reads the first width*height
                    // bytes, which are the luminance plane of the default NV21 preview data.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
                            height, false);
                    Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                    final String text = result.getText();
                    // setResult and finish are activity calls, so the decoded text is handed to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleDecode(text);
                        }
                    });
                } catch (ReaderException e) {
                    // no code in this frame
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // reset clears the reader between frames; decoding is cleared in finally, so a
                    // frame that fails or holds no code does not block later frames.
                    reader.reset();
                    decoding = false;
                }
            }
        });
    }

    private void handleDecode(String text) {
        // A second result posted before finish takes effect is ignored.
        if (done) {
            return;
        }
        done = true;
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
