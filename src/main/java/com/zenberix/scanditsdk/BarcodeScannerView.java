/*
 * Hosts a camera preview with a result overlay on top of it, and drives the EngineThread that
 * decodes the frames. The constructor builds engine parameters from the context and the
 * ScanSettings, initializes the engine and registers this view for camera events.
 * CameraStateListener starts and stops the engine as the preview surface comes and goes.
 * onCameraStarted posts the preview size through a Handler so that updateLayout can size and
 * centre the preview. startScanning attaches the relays that pass recognitions and frames on to
 * registered listeners, and stopScanning detaches them; most other public methods pass one setting
 * straight to the engine.
 */
package com.zenberix.scanditsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenberix.scanditsdk.interfaces.BarcodeListener;
import com.zenberix.scanditsdk.interfaces.CaptureListener;
import com.zenberix.scanditsdk.interfaces.FrameListener;
import com.zenberix.scanditsdk.interfaces.OverlayView;
import com.zenberix.scanditsdk.interfaces.ScanResult;
import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.belritra.barcodepicker.ProcessedFrameListener;
import com.belritra.barcodepicker.RecognitionListener;
import com.belritra.barcodepicker.RecognitionResult;
import com.belritra.barcodepicker.internal.EngineConstructionParams;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.InternalRecognitionResult;
import com.belritra.barcodepicker.internal.ViewfinderResultListener;
import com.belritra.barcodepicker.internal.frames.FrameListenerWrapper;
import com.belritra.barcodepicker.internal.gui.BarcodePickerView;
import com.belritra.base.camera.CameraEventListener;
import com.belritra.base.camera.CameraPreview;
import com.belritra.base.camera.CameraProfile;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.display.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint's view-constructor check is suppressed because this view is built only in code, with an SDK
 * key and settings, so it has none of the standard inflation constructors.
 */
@SuppressLint("ViewConstructor")
public class BarcodeScannerView extends RelativeLayout implements BelritraSDK, CameraEventListener {

    /**
     * Obtained from EngineThread.getInstance() in the constructor; every scanning, camera and
     * symbology call in this class goes through it.
     */
    private EngineThread engineThread = null;
    private CameraPreview cameraView = null;
    private BarcodePickerView overlayView = null;
    /**
     * Both lists are created in the constructor and only ever added to, so duplicates are kept and
     * each listener is called in insertion order.
     */
    private List<BarcodeListener> barcodeListeners = null;
    private List<FrameListener> frameListeners = null;

    /**
     * Relays each engine recognition to every registered BarcodeListener, cast to ScanResult; it
     * is registered with the engine only from startScanning until stopScanning.
     */
    private RecognitionListener pickerListener = new RecognitionListener() {
        @Override
        public void onRecognition(RecognitionResult result) {
            for (BarcodeListener listener : barcodeListeners) {
                listener.onScan((ScanResult) result);
            }
        }
    };

    /**
     * Relays each processed frame's buffer, size and recognition result to every FrameListener;
     * the engine receives it wrapped by FrameListenerWrapper.
     */
    private ProcessedFrameListener frameCallback = new ProcessedFrameListener() {
        @Override
        public void onFrameProcessed(byte[] buffer, int width, int height, RecognitionResult scanResult) {
            for (FrameListener listener : frameListeners) {
                listener.onFrame(buffer, width, height, (ScanResult) scanResult);
            }
        }
    };

    /**
     * Created in the constructor just before the preview, which reports its surface lifecycle to
     * it.
     */
    private CameraStateListener cameraListener = null;

    /**
     * Moves layout work out of the camera callback and onto the handler's Looper thread; message
     * code 0 carries the preview width in arg1, the height in arg2 and the target view in obj.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                ((BarcodeScannerView) msg.obj).updateLayout(msg.arg1, msg.arg2);
                break;
            }
        }
    };

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this view.
     */
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Last preview size from onCameraStarted; both stay 0 until the camera starts, and
     * CameraStateListener reapplies them when the surface changes.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Fixed at construction; when true, updateLayout stretches the preview to the container
     * instead of centring the computed size.
     */
    private boolean fullScreen = false;
    /**
     * True from startScanning until stopScanning; decides whether destroying the preview surface
     * must also stop the engine.
     */
    private boolean scanning = false;
    private ViewfinderListener viewfinderListener = null;
    private CaptureListener captureListener = null;

    /**
     * Listens to camera events (open, close) and starts / stops the engine
     * accordingly.
     */
    private class CameraStateListener implements CameraPreview.Listener {
        /**
         * Set once the surface exists; startScanning hands the preview to the engine only while
         * this is true.
         */
        private boolean ready = false;

        public boolean isReady() {
            return ready;
        }

        @Override
        public void onPreviewDestroyed(final CameraPreview preview) {
            // Cleared first so that a later onPreviewChanged cannot restart the engine on a
            // surface that has gone.
            ready = false;
            if (scanning) {
                engineThread.stop();
            }
        }

        @Override
        public void onPreviewChanged(final CameraPreview preview, final int previewWidth, final int previewHeight) {
            // Restarts only after onPreviewCreated; the stored size is laid out again, unless the
            // camera has not started yet and both values are still 0.
            if (ready) {
                engineThread.start(getContext());
                if (BarcodeScannerView.this.previewWidth > 0 && BarcodeScannerView.this.previewHeight > 0) {
                    updateLayout(BarcodeScannerView.this.previewWidth, BarcodeScannerView.this.previewHeight);
                }
            }
        }

        @Override
        public void onPreviewCreated(final CameraPreview preview, final int previewWidth, final int previewHeight) {
            // The preview is given to the engine before the start, and ready is set last, so
            // startScanning and later changes see a surface the engine already holds.
            engineThread.setCameraPreview(cameraView);
            engineThread.start(getContext());
            ready = true;
        }
    }

    /**
     * Holds only the overlay: engine viewfinder results are drawn on it, and an engine stop turns
     * its viewfinder off.
     */
    private static class ViewfinderListener implements ViewfinderResultListener {
        BarcodePickerView overlayView;
        ViewfinderListener(BarcodePickerView overlayView) {
            this.overlayView = overlayView;
        }

        @Override
        public void onResult(RecognitionResult codeResults) {
            overlayView.showResult((InternalRecognitionResult) codeResults);
        }

        @Override
        public void onStop() {
            overlayView.setViewFinderActive(false);
        }
    }

    public BarcodeScannerView(Context context, String sdkKey) {
        this(context, sdkKey, ScanSettings.create());
    }

    public BarcodeScannerView(Context context, String sdkKey, ScanSettings settings) {
        this(context, sdkKey, settings, false);
    }

    /**
     * Protected so that subclasses can ask for full-screen layout; both public constructors pass
     * false.
     */
    protected BarcodeScannerView(Context context, String sdkKey, ScanSettings settings, boolean fullScreen) {
        super(context);
        this.fullScreen = fullScreen;

        barcodeListeners = new ArrayList<BarcodeListener>();
        frameListeners = new ArrayList<FrameListener>();

        // Gathers the key, package name, engine settings, files directory, a camera profile for
        // this device model, the secure Android ID and a weak context reference, which does not
        // keep the context alive.
        EngineConstructionParams engineParams = new EngineConstructionParams();
        engineParams.appKey = sdkKey;
        engineParams.packageName = context.getPackageName();
        engineParams.engineSettings = settings.getSettings().getEngineSettings();
        engineParams.filesDir = context.getFilesDir();
        engineParams.cameraProfile = CameraProfile.forDevice(context, Build.MODEL);
        engineParams.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        engineParams.fullScreen = fullScreen;
        engineParams.contextRef = new WeakReference<Context>(context);

        // The engine is initialized before any other engine call, and this view is registered so
        // that onCameraStarted receives the preview size.
        engineThread = EngineThread.getInstance();
        engineThread.initialize(engineParams);
        engineThread.setCameraEventListener(this);

        // The overlay is built first because the viewfinder listener wraps it, and its viewfinder
        // starts at the hot spot from the settings.
        overlayView = new BarcodePickerView(context, engineThread, engineParams.cameraProfile, fullScreen);
        viewfinderListener = new ViewfinderListener(overlayView);
        overlayView.setViewfinderCenter(engineParams.engineSettings.getScanningHotSpot());
        cameraListener = new CameraStateListener();
        cameraView = SbICamera.createPreview(context, cameraListener, settings.getSettings());

        // Both children fill the view, and the preview is added first so that the overlay draws
        // over it; updateLayout later replaces the preview's parameters.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(cameraView.getView(), layoutParams);
        addView(overlayView, layoutParams);

        // Opaque black fills whatever area of the container the preview does not cover.
        setBackgroundColor(0xFF000000);
    }

    @Override
    public void onCameraStarted(SbICamera camera, SbICamera.CameraFacing cameraFacing, int previewWidth, int previewHeight) {
        // The size is kept for CameraStateListener, and the layout is posted through
        // messageHandler instead of running inside this callback.
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        messageHandler.sendMessage(messageHandler.obtainMessage(0, previewWidth, previewHeight, this));
    }

    @Override
    public void onCameraStopped() {
    }

    @Override
    public void onCameraError(String reason) {
    }

    /**
     * Returns early when either preview side is 0, which also keeps the divisions below from
     * dividing by zero.
     */
    protected void updateLayout(final int previewWidth, final int previewHeight) {
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }

        int evenPreviewWidth = previewWidth;
        int evenPreviewHeight = previewHeight;
        // Only for this device model: the new width is the old height, and the new height is the
        // old width times 1.25.
        if (android.os.Build.MODEL.equals("Glass 2 (OEM)")) {
            float ratio = 1.25f;
            evenPreviewWidth = previewHeight;
            evenPreviewHeight = (int)(previewWidth * ratio);
        }

        int containerWidth = getWidth();
        int containerHeight = getHeight();

        Point displaySize = DisplayUtils.getDisplaySize(getContext());

        // When the display is not taller than it is wide, the two sides are swapped so that the
        // preview ratio follows the display orientation.
        if (displaySize.y <= displaySize.x) {
            final int tmp = evenPreviewWidth;
            evenPreviewWidth = evenPreviewHeight;
            evenPreviewHeight = tmp;
        }

        // Fit the preview to the container and round the scaled side down
        // to a multiple of 8.
        if ((float)containerWidth / evenPreviewWidth < (float)containerHeight / evenPreviewHeight) {
            // Scales by the larger ratio so the preview covers the container. Example: preview
            // 720x1280 in 1000x1920 gives 1000/720 ≈ 1.39 < 1920/1280 = 1.5, so the width is
            // 720*1920/1280 = 1080, which is already a multiple of 8; the result is 1080x1920, 80
            // wider than the container.
            int newWidth = evenPreviewWidth * containerHeight / evenPreviewHeight;
            int rounded = newWidth - (newWidth % 8);

            evenPreviewWidth = rounded;
            evenPreviewHeight = containerHeight;
        } else {
            // Example: preview 720x1280 in 1000x1700 gives 1.39 ≥ 1.33, so the height is
            // 1280*1000/720 = 1777 in integer division, rounded down to 1776; the result is
            // 1000x1776.
            int newHeight = evenPreviewHeight * containerWidth / evenPreviewWidth;
            int rounded = newHeight - (newHeight % 8);

            evenPreviewHeight = rounded;
            evenPreviewWidth = containerWidth;
        }

        // The margins are equal on opposite sides, and negative when the preview overflows; in the
        // 1000x1776 example the offsets are 0 and -38. The overlay gets the same offsets so that
        // its drawing lines up with the preview.
        if (!fullScreen) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(evenPreviewWidth, evenPreviewHeight);

            int leftOffset = (containerWidth - evenPreviewWidth) / 2;
            int topOffset = (containerHeight - evenPreviewHeight) / 2;
            layoutParams.leftMargin = leftOffset;
            layoutParams.rightMargin = leftOffset;
            layoutParams.topMargin = topOffset;
            layoutParams.bottomMargin = topOffset;

            cameraView.getView().setLayoutParams(layoutParams);
            overlayView.setPreviewOffset(leftOffset, topOffset);
        } else {
            // Full screen ignores the computed size and stretches the preview to the container's
            // current size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWidth(), getHeight());
            cameraView.getView().setLayoutParams(layoutParams);
        }
    }

    public void addBarcodeListener(BarcodeListener listener) {
        barcodeListeners.add(listener);
    }

    public void addFrameListener(FrameListener listener) {
        frameListeners.add(listener);
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    /**
     * The listener is kept in the field as well, because attachListeners applies it again on every
     * startScanning after detachListeners has cleared it on the engine.
     */
    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;

        engineThread.setCaptureListener(captureListener);

    }

    /**
     * Listeners and the viewfinder are set up before the engine is unpaused and started, so the
     * first results already reach them. If the surface does not exist yet, onPreviewCreated hands
     * over the preview later.
     */
    public void startScanning() {
        scanning = true;

        attachListeners();

        overlayView.setViewFinderActive(true);

        engineThread.setViewfinderListener(viewfinderListener);

        engineThread.setPaused(false);

        if (cameraListener.isReady()) {
            engineThread.setCameraPreview(cameraView);
        }

        engineThread.start(getContext());
    }

    private void attachListeners() {
        engineThread.setCaptureListener(captureListener);

        engineThread.addRecognitionListener(pickerListener);

        engineThread.addFrameListener(FrameListenerWrapper.wrap(frameCallback));
    }

    private void detachListeners() {
        // Undoes attachListeners in the same order; the capture listener is cleared only on the
        // engine, and the field keeps it for the next start.
        engineThread.setCaptureListener((CaptureListener) null);

        engineThread.removeRecognitionListener(pickerListener);

        engineThread.removeFrameListener(FrameListenerWrapper.wrap(frameCallback));
    }

    public void stopScanning() {
        // Cleared first so that a later surface destruction does not call engineThread.stop again.
        scanning = false;

        detachListeners();

        overlayView.setViewFinderActive(false);

        engineThread.setViewfinderListener((ViewfinderResultListener) null);

        engineThread.stop();
    }

    /**
     * Unlike stopScanning, a pause leaves all listeners attached; resumeScanning also refreshes
     * the overlay before it resumes the engine.
     */
    public void pauseScanning() {
        overlayView.setViewFinderActive(false);
        engineThread.pause();
    }

    public void resumeScanning() {
        overlayView.setViewFinderActive(true);
        overlayView.refresh();
        engineThread.resume();
    }

    public void setDeviceName(String deviceName) {
        engineThread.setDeviceName(deviceName);
    }

    public void set1DScanningEnabled(boolean enabled) {
        engineThread.set1DScanningEnabled(enabled);
    }

    public void set2DScanningEnabled(boolean enabled) {
        engineThread.set2DScanningEnabled(enabled);
    }

    /**
     * EAN-13 and UPC-12 are switched together by one call.
     */
    public void setEan13AndUpc12Enabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.EAN13, enabled);
        engineThread.setSymbologyEnabled(Symbology.UPC12, enabled);
    }

    public void setEan8Enabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.EAN8, enabled);
    }

    public void setUpceEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.UPCE, enabled);
    }

    public void setCode39Enabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.CODE39, enabled);
    }

    public void setCode93Enabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.CODE93, enabled);
    }

    public void setCode11Enabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.CODE11, enabled);
    }

    public void setCode128Enabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.CODE128, enabled);
    }

    public void setItfEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.ITF, enabled);
    }

    public void setQrEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.QR, enabled);
    }

    public void setDataMatrixEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.DATAMATRIX, enabled);
    }

    public void setPdf417Enabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.PDF417, enabled);
    }

    public void setMsiPlesseyEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.MSI_PLESSEY, enabled);
    }

    /**
     * The checksum type reaches the engine unchecked.
     */
    public void setMsiPlesseyChecksumType(int checksumType) {
        engineThread.setMsiPlesseyChecksumType(checksumType);
    }

    public void setGS1DataBarEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.GS1_DATABAR, enabled);
    }

    public void setGS1DataBarExpandedEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.GS1_DATABAR_EXPANDED, enabled);
    }

    public void setGS1DataBarLimitedEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.GS1_DATABAR_LIMITED, enabled);
    }

    public void setCodabarEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.CODABAR, enabled);
    }

    public void setAztecEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.AZTEC, enabled);
    }

    public void setMaxiCodeEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.MAXICODE, enabled);
    }

    public void setTwoDigitAddOnEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.TWO_DIGIT_ADD_ON, enabled);
    }

    public void setFiveDigitAddOnEnabled(boolean enabled) {
        engineThread.setSymbologyEnabled(Symbology.FIVE_DIGIT_ADD_ON, enabled);
    }

    public void setInverseRecognitionEnabled(boolean enabled) {
        engineThread.setInverseRecognitionEnabled(enabled);
    }

    public void setMicroDataMatrixEnabled(boolean enabled) {
        engineThread.setMicroDataMatrixEnabled(enabled);
    }

    public void setTorchEnabled(boolean enabled) {
        engineThread.setTorchEnabled(enabled);
    }

    public int getCameraFacingDirection() {
        return engineThread.getCameraFacingDirection();
    }

    /**
     * The engine hot spot and the overlay's viewfinder centre move together, so the drawing stays
     * over the scanned area.
     */
    public void setScanningHotSpot(float x, float y) {
        engineThread.setScanningHotSpot(x, y);
        overlayView.setViewfinderCenter(new PointF(x, y));
    }

    public void setScanningHotSpotHeight(float hotSpotHeight) {
        engineThread.setScanningHotSpotHeight(hotSpotHeight);
    }

    public void setWorkingRange(WorkingRange workingRange) {
        engineThread.setWorkingRange(workingRange);
    }

    public void setZoom(float zoomLevel) {
        engineThread.setZoom(zoomLevel);
    }

    public void setZoom(int zoomLevel) {
        engineThread.setZoom(zoomLevel);
    }

    public void setMaxNumCodesPerFrame(int numCodesPerFrame) {
        // Clamped to the range 1 to 6 before it reaches the engine: 0 becomes 1 and 10 becomes 6.
        engineThread.setMaxNumCodesPerFrame(Math.max(1, Math.min(6, numCodesPerFrame)));
    }

    /**
     * @deprecated Use {@link BarcodeScannerView#setCaptureListener(CaptureListener)} instead.
     *
     * @return null
     */
    public byte[] getMostRecentCameraPreviewImage() {
        // Logs a warning and returns null; no frame is kept, so callers must take frames from
        // setCaptureListener instead.
        Log.w("BelritraSDK", "The function 'getMostRecentCameraPreviewImage' is deprecated and does not return frames anymore. " +
                "Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames.");
        return null;
    }

    /**
     * @deprecated Use {@link BarcodeScannerView#setCaptureListener(CaptureListener)} instead.
     *
     * @return null
     */
    public byte[] getCameraPreviewImageOfFirstBarcodeRecognition() {
        Log.w("BelritraSDK", "The function 'getCameraPreviewImageOfFirstBarcodeRecognition' is deprecated and does not return frames anymore. " +
                "Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames.");
        return null;
    }

    /**
     * @deprecated Use {@link BarcodeScannerView#setCaptureListener(CaptureListener)} instead.
     *
     * @return 0
     */
    public int getCameraPreviewImageWidth() {
        // Like the other deprecated getters, it only logs a warning and returns a fixed value.
        Log.w("BelritraSDK", "The function 'getCameraPreviewImageWidth' is deprecated and does not return the height of the frames anymore. " +
                "Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames along with their width and height.");
        return 0;
    }

    /**
     * @deprecated Use {@link BarcodeScannerView#setCaptureListener(CaptureListener)} instead.
     *
     * @return 0
     */
    public int getCameraPreviewImageHeight() {
        Log.w("BelritraSDK", "The function 'getCameraPreviewImageHeight' is deprecated and does not return the height of the frames anymore. " +
                "Use the function 'setCaptureListener(BelritraSDKCaptureListener)' instead to get a stream of processed frames along with their width and height.");
        return 0;
    }
}
