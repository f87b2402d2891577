/*
 * Runs the single shared recognition engine. It installs itself as the frame handler of whichever
 * camera the preview supplies, decodes each frame's luminance with ZXing on the camera's thread,
 * and posts the result to the main thread. There the result goes first to the overlay, then to
 * every frame listener, and, only when a code was found, to the viewfinder and the recognition
 * listeners. The started and paused flags gate both the decode and the delivery, so a stop or
 * pause between the two drops the frame. initialize and setCameraPreview may come before or after
 * start; the camera starts as soon as both a preview and a start have happened.
 */
package com.belritra.barcodepicker.internal;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.belritra.barcodepicker.RecognitionListener;
import com.belritra.barcodepicker.internal.frames.FrameListenerWrapper;
import com.belritra.base.camera.CameraEventListener;
import com.belritra.base.camera.CameraPreview;
import com.belritra.base.camera.CameraStateListener;
import com.belritra.base.camera.FrameListener;
import com.belritra.base.camera.Preview;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.capturedImage.CapturedImage;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.Quadrilateral;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.zenberix.scanditsdk.Symbology;
import com.zenberix.scanditsdk.WorkingRange;
import com.zenberix.scanditsdk.interfaces.CaptureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recognition engine, one for the app: it is the frame handler of the camera in the preview
 * it is given, decodes each frame's luminance plane (ZXing) for the enabled symbologies, and hands
 * the result to the overlay, the viewfinder and the listeners on the main thread.
 */
public class EngineThread implements FrameListener {

    /**
     * Public facing numbers used by switchCamera and getCameraFacing; toCameraFacing maps 1 to the
     * front camera and every other value, not only 0, to the back one.
     */
    private static final int CAMERA_FACING_BACK = 0;
    private static final int CAMERA_FACING_FRONT = 1;

    /**
     * Created lazily under the class lock in getInstance and never cleared, so all callers share
     * one engine and its listeners.
     */
    private static EngineThread instance = null;

    /**
     * Bound to the main looper, so deliver runs on the UI thread whatever thread the camera calls
     * onFrameCaptured on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let listeners be added or removed from any thread while deliver iterates
     * them, without a ConcurrentModificationException.
     */
    private final List<RecognitionListener> recognitionListeners = new CopyOnWriteArrayList<>();
    private final List<FrameListenerWrapper> frameListeners = new CopyOnWriteArrayList<>();
    /**
     * Symbologies to decode. initialize replaces the contents with a copy of the settings' set, so
     * later changes go through setSymbologyEnabled.
     */
    private final EnumSet<Symbology> symbologies = EnumSet.noneOf(Symbology.class);

    /**
     * Stored by start and reused by setCameraPreview and switchCamera to start the camera; null
     * until start is called.
     */
    private Context context = null;
    private SbICamera camera = null;
    private CameraEventListener cameraEventListener = null;
    private OverlayLayout overlay = null;
    private ViewfinderResultListener viewfinderListener = null;
    /**
     * Volatile because the camera thread reads these in onFrameCaptured while the main thread sets
     * them.
     */
    private volatile boolean started = false;
    private volatile boolean paused = false;
    /**
     * Last requested torch state, which getTorchState reports while the camera is not running.
     */
    private boolean torchOn = false;
    private boolean inverseRecognition = false;
    private int cameraFacing = CAMERA_FACING_BACK;

    public static synchronized EngineThread getInstance() {
        if (instance == null) {
            instance = new EngineThread();
        }
        return instance;
    }

    /**
     * Throws NullPointerException if params.engineSettings is null; no other field of params is
     * read here.
     */
    public void initialize(EngineConstructionParams params) {
        symbologies.clear();
        symbologies.addAll(params.engineSettings.getSymbologies());
    }

    /** The licence the app's key gives: this engine knows no key, so every one is a test key. */
    public String getLicenseType() {
        return "Test";
    }

    /* Camera */

    public void setCameraEventListener(CameraEventListener listener) {
        this.cameraEventListener = listener;
    }

    public void setFrameListener(OverlayLayout overlay) {
        this.overlay = overlay;
    }

    /**
     * Only a different camera is rewired: the old one is stopped, and the new one gets this engine
     * as frame handler, the current facing and an event listener that forwards to the app's
     * listener and to the overlay. Passing the same camera again keeps its wiring.
     */
    public void setCameraPreview(CameraPreview preview) {
        if (camera != preview.getCamera()) {
            if (camera != null) {
                camera.stop();
            }
            camera = preview.getCamera();
            camera.frameHandler = this;
            camera.cameraPosition = toCameraFacing(cameraFacing);
            camera.eventListener = new CameraEventListener() {
                @Override
                public void onCameraStarted(SbICamera sbICamera, SbICamera.CameraFacing facing, int width, int height) {
                    if (cameraEventListener != null) {
                        cameraEventListener.onCameraStarted(sbICamera, facing, width, height);
                    }
                    // The overlay hears opens and errors only if it also implements
                    // CameraStateListener; stops go to the app's listener alone.
                    if (overlay instanceof CameraStateListener) {
                        ((CameraStateListener) overlay).onCameraOpened(sbICamera, facing, width, height);
                    }
                }

                @Override
                public void onCameraStopped() {
                    if (cameraEventListener != null) {
                        cameraEventListener.onCameraStopped();
                    }
                }

                @Override
                public void onCameraError(String reason) {
                    if (cameraEventListener != null) {
                        cameraEventListener.onCameraError(reason);
                    }
                    if (overlay instanceof CameraStateListener) {
                        ((CameraStateListener) overlay).onCameraError(reason);
                    }
                }
            };
        }
        // The preview is set on every call, even for the same camera; the cast throws
        // ClassCastException unless the CameraPreview also implements Preview.
        camera.setPreview((Preview) preview);
        // Covers start having run before any preview existed: the camera starts here with the
        // context that start stored.
        if (started && !camera.isStarted()) {
            camera.start(context);
        }
    }

    /**
     * Also clears a pause. With no preview set yet, only the flags change, and setCameraPreview
     * starts the camera later.
     */
    public void start(Context context) {
        this.context = context;
        started = true;
        paused = false;
        if (camera != null && !camera.isStarted()) {
            camera.start(context);
        }
    }

    /**
     * Clears started first, so frames already posted are dropped in deliver; the context and
     * listeners stay for the next start.
     */
    public void stop() {
        started = false;
        if (camera != null) {
            camera.stop();
        }
        if (viewfinderListener != null) {
            viewfinderListener.onStop();
        }
    }

    /**
     * Pausing only sets a flag: the camera keeps running, and onFrameCaptured closes its frames
     * without decoding them.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** 0: back, 1: front. */
    public int getCameraFacing() {
        return cameraFacing;
    }

    public int getCameraFacingDirection() {
        return cameraFacing;
    }

    /**
     * Stores the facing even without a camera, so setCameraPreview opens that facing later. With a
     * camera, it is stopped, repointed and restarted only if the engine is started; for example,
     * switchCamera(1) while running stops the back camera and starts the front one.
     */
    public void switchCamera(int facing) {
        cameraFacing = facing;
        if (camera != null) {
            camera.stop();
            camera.cameraPosition = toCameraFacing(facing);
            if (started) {
                camera.start(context);
            }
        }
    }

    private static SbICamera.CameraFacing toCameraFacing(int facing) {
        return facing == CAMERA_FACING_FRONT ? SbICamera.CameraFacing.FRONT : SbICamera.CameraFacing.BACK;
    }

    public boolean isTorchAvailable() {
        return camera != null && camera.hasFlash();
    }

    /**
     * The torch as the running camera reports it; before the camera runs, as it was asked for.
     */
    public SbICamera.TorchState getTorchState() {
        if (camera != null && camera.isStarted()) {
            return camera.getTorchState();
        }
        return torchOn ? SbICamera.TorchState.ON : SbICamera.TorchState.OFF;
    }

    /**
     * The request reaches the camera even when it is not running, and is remembered for
     * getTorchState.
     */
    public void setTorch(boolean on) {
        torchOn = on;
        if (camera != null) {
            camera.setTorchState(on ? SbICamera.TorchState.ON : SbICamera.TorchState.OFF);
        }
    }

    public void setTorchEnabled(boolean enabled) {
        setTorch(enabled);
    }

    /** Focuses around a touch given in fractions of the frame. */
    public void handleTouch(PointF point) {
        // Touches before the camera starts are ignored.
        if (camera != null && camera.isStarted()) {
            camera.setFocus(FocusEventFactory.createTouch(point.x, point.y));
        }
    }

    /**
     * The overload is chosen by argument type: setZoom(2f) asks setZoomRatio for a ratio of 2,
     * while setZoom(2) calls the int overload, which passes 2 to setZoomLevel as a percent.
     */
    public void setZoom(float zoom) {
        if (camera != null) {
            camera.setZoomRatio(zoom);
        }
    }

    public void setZoom(int zoomPercent) {
        if (camera != null) {
            camera.setZoomLevel(zoomPercent);
        }
    }

    /* Listeners */

    /** Nothing is captured for listeners: the frames go to the frame listeners. */
    public void setCaptureListener(CaptureListener listener) {
    }

    public void setViewfinderListener(ViewfinderResultListener listener) {
        this.viewfinderListener = listener;
    }

    public void addRecognitionListener(RecognitionListener listener) {
        // Adding the same listener twice keeps one entry, so it is called once per frame; contains
        // uses the listener's own equals.
        if (!recognitionListeners.contains(listener)) {
            recognitionListeners.add(listener);
        }
    }

    public void removeRecognitionListener(RecognitionListener listener) {
        recognitionListeners.remove(listener);
    }

    public void addFrameListener(FrameListenerWrapper listener) {
        // Wrappers are equal when they wrap the identical listener, so wrapping the same listener
        // again neither adds a duplicate nor prevents removal.
        if (!frameListeners.contains(listener)) {
            frameListeners.add(listener);
        }
    }

    public void removeFrameListener(FrameListenerWrapper listener) {
        frameListeners.remove(listener);
    }

    /* Settings */

    public void setSymbologyEnabled(Symbology symbology, boolean enabled) {
        if (enabled) {
            symbologies.add(symbology);
        } else {
            symbologies.remove(symbology);
        }
    }

    /**
     * Everything is2D rejects counts as 1D, including symbologies toFormat has no reader for;
     * those are stored but skipped when decoding.
     */
    public void set1DScanningEnabled(boolean enabled) {
        for (Symbology symbology : Symbology.values()) {
            if (!is2D(symbology)) {
                setSymbologyEnabled(symbology, enabled);
            }
        }
    }

    public void set2DScanningEnabled(boolean enabled) {
        for (Symbology symbology : Symbology.values()) {
            if (is2D(symbology)) {
                setSymbologyEnabled(symbology, enabled);
            }
        }
    }

    private static boolean is2D(Symbology symbology) {
        return symbology == Symbology.QR || symbology == Symbology.DATAMATRIX || symbology == Symbology.PDF417
                || symbology == Symbology.AZTEC || symbology == Symbology.MAXICODE;
    }

    /**
     * Adds ZXing's ALSO_INVERTED hint on later decodes, so inverted images are tried as well.
     */
    public void setInverseRecognitionEnabled(boolean enabled) {
        inverseRecognition = enabled;
    }

    /** The Data Matrix reader reads the micro sizes too: nothing to switch. */
    public void setMicroDataMatrixEnabled(boolean enabled) {
    }

    public void setMsiPlesseyChecksumType(int checksumType) {
    }

    public void setDeviceName(String deviceName) {
    }

    /* The whole frame is decoded, so the hot spot, its height, the working range and the count of
       codes (the first found is reported) change nothing here. */

    public void setScanningHotSpot(float x, float y) {
    }

    public void setScanningHotSpotHeight(float height) {
    }

    public void setWorkingRange(WorkingRange range) {
    }

    public void setMaxNumCodesPerFrame(int count) {
    }

    /* Recognition */

    /**
     * A camera frame: decoded on the calling (camera) thread while the engine runs and is not
     * paused; results go out on the main thread.
     */
    @Override
    public void onFrameCaptured(CapturedImage image, ImageMetadata metadata) {
        // The finally block closes the image on every path, including the early return while
        // stopped or paused, so no frame is left open.
        try {
            if (!started || paused) {
                return;
            }
            final int width = image.getWidth();
            final int height = image.getHeight();
            final byte[] luminance = image.getLuminance();
            final List<Barcode> barcodes = decode(luminance, width, height);
            // Only the first code is reported; when none is found, recognized is false and the
            // location is null.
            final DetectionResult detection = new DetectionResult(!barcodes.isEmpty(),
                    barcodes.isEmpty() ? null : barcodes.get(0).getLocation());
            // Orientation is the sensor orientation if the camera is running at decode time, else
            // 0; width and height are those of the frame as captured, never of the turned copy.
            final FrameResult result = new FrameResult(barcodes, detection, width, height,
                    camera != null && camera.isStarted() ? camera.getSensorOrientation() : 0);
            // The luminance array travels to the main thread with the result, and the frame
            // listeners receive this same array.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(result, luminance);
                }
            });
        } finally {
            image.close();
        }
    }

    private void deliver(FrameResult result, byte[] luminance) {
        // Checked again on the main thread: a stop or pause that came after the decode drops this
        // result.
        if (!started || paused) {
            return;
        }
        if (overlay != null) {
            overlay.onFrameProcessed(result);
        }
        // Frame listeners get every delivered frame, with or without codes; the viewfinder and the
        // recognition listeners below get only frames with at least one code.
        for (FrameListenerWrapper listener : frameListeners) {
            listener.getListener().onFrameProcessed(luminance, result.getFrameWidth(), result.getFrameHeight(), result);
        }
        if (!result.getBarcodes().isEmpty()) {
            if (viewfinderListener != null) {
                viewfinderListener.onResult(result);
            }
            for (RecognitionListener listener : recognitionListeners) {
                listener.onRecognition(result);
            }
        }
    }

    /**
     * The code in the frame as it is, else in the frame turned a quarter (1D codes read across).
     */
    private List<Barcode> decode(byte[] luminance, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Symbology symbology : symbologies) {
            BarcodeFormat format = toFormat(symbology);
            if (format != null) {
                formats.add(format);
            }
        }
        // With no ZXing format enabled the frame is not decoded at all; an empty POSSIBLE_FORMATS
        // list would otherwise let MultiFormatReader fall back to its full set of readers.
        if (formats.isEmpty()) {
            return Collections.emptyList();
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // TRY_HARDER gives up speed for accuracy on every frame.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (inverseRecognition) {
            hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
        }
        // A new reader is made for each frame and carries these hints; tryDecode resets it after
        // each attempt, so the second attempt starts clean.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        Result found = tryDecode(reader, luminance, width, height);
        boolean turned = false;
        if (found == null) {
            // The turned copy has the sizes swapped: pixel (x, y) goes to row x, column height - 1
            // - y. With width 4 and height 3, (0, 0) lands at index 0 * 3 + 2 = 2, the top right,
            // and (3, 2) at 3 * 3 + 0 = 9, row 3 column 0, the bottom left; this is a clockwise
            // quarter turn.
            byte[] rotated = new byte[luminance.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + (height - 1 - y)] = luminance[y * width + x];
                }
            }
            found = tryDecode(reader, rotated, height, width);
            turned = true;
        }
        if (found == null) {
            return Collections.emptyList();
        }
        // The Symbology's ordinal is stored as the code's number, which
        // DetectionResult.symbologyName turns back into a name; the composite flag is always 0.
        Symbology symbology = toSymbology(found.getBarcodeFormat());
        return Collections.singletonList(new Barcode(found.getText(), symbology.ordinal(), 0,
                locate(found.getResultPoints(), turned, height)));
    }

    private static Result tryDecode(MultiFormatReader reader, byte[] luminance, int width, int height) {
        try {
            // The crop is the whole frame, with no mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs whether decoding succeeded or not, so the reader carries no state into the next
            // attempt.
            reader.reset();
        }
    }

    /** The bounding box of the result points, in the frame's own coordinates. */
    private static Quadrilateral locate(ResultPoint[] points, boolean turned, int frameHeight) {
        // Starts from opposite extremes; -Float.MAX_VALUE is used because Float.MIN_VALUE is the
        // smallest positive float, not the most negative.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        // A null array is treated as empty.
        for (ResultPoint point : points == null ? new ResultPoint[0] : points) {
            // A point (x, y) of the turned frame is (y, frameHeight - 1 - x) of the frame.
            float x = turned ? point.getY() : point.getX();
            float y = turned ? frameHeight - 1 - point.getX() : point.getY();
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        // With no points, minX is still above maxX, so the box collapses to the origin. With
        // points: turned points (2, 0) and (1, 3) in a frame 3 high map to (0, 0) and (3, 1),
        // giving the box from (0, 0) to (3, 1).
        if (minX > maxX) {
            minX = minY = maxX = maxY = 0;
        }
        // Corners run top left, top right, bottom right, bottom left, so the result is always an
        // axis-aligned rectangle.
        return new Quadrilateral(new PointF(minX, minY), new PointF(maxX, minY), new PointF(maxX, maxY), new PointF(minX, maxY));
    }

    /**
     * Symbologies with no ZXing reader here map to null and are left out of the decode formats.
     */
    private static BarcodeFormat toFormat(Symbology symbology) {
        switch (symbology) {
            case EAN13: return BarcodeFormat.EAN_13;
            case UPC12: return BarcodeFormat.UPC_A;
            case EAN8: return BarcodeFormat.EAN_8;
            case UPCE: return BarcodeFormat.UPC_E;
            case CODE39: return BarcodeFormat.CODE_39;
            case CODE93: return BarcodeFormat.CODE_93;
            case CODE128: return BarcodeFormat.CODE_128;
            case ITF: return BarcodeFormat.ITF;
            case QR: return BarcodeFormat.QR_CODE;
            case DATAMATRIX: return BarcodeFormat.DATA_MATRIX;
            case PDF417: return BarcodeFormat.PDF_417;
            case GS1_DATABAR: return BarcodeFormat.RSS_14;
            case GS1_DATABAR_EXPANDED: return BarcodeFormat.RSS_EXPANDED;
            case CODABAR: return BarcodeFormat.CODABAR;
            case AZTEC: return BarcodeFormat.AZTEC;
            case MAXICODE: return BarcodeFormat.MAXICODE;
            default: return null;
        }
    }

    /**
     * Reverses toFormat by linear search, taking the first symbology that maps to the format, and
     * QR when none does.
     */
    private static Symbology toSymbology(BarcodeFormat format) {
        for (Symbology symbology : Symbology.values()) {
            if (toFormat(symbology) == format) {
                return symbology;
            }
        }
        return Symbology.QR;
    }
}
