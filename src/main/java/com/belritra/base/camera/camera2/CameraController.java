/*
 * Drives one camera2 device on a dedicated handler thread. openAsync or openCamera opens the first
 * camera whose lens faces the requested way. Once both the device and a preview TextureView exist,
 * startPreviewSession builds a session that feeds the view and a YUV ImageReader. Images from the
 * reader and completed capture results from the session meet in a ResultQueue, which pairs them by
 * sensor timestamp and hands each matched pair to the CameraListener. Request changes all go
 * through the shared requestBuilder and take effect when applyRepeatingRequest or triggerAutoFocus
 * builds a new request; several of these methods insist on running on the handler thread.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.sizing.SizeSelector;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraController {
    private CameraDevice cameraDevice;
    private CameraManager cameraManager;
    private CameraCharacteristics characteristics;
    private SizeSelector sizeSelector;

    /**
     * Started in the constructor. Its id is what the looper-thread checks compare against, and
     * every callback registered with the handler below runs on it.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;

    /**
     * Set only in SessionStateCallback.onConfigured and cleared on close or on a new session
     * start, so both isSessionActive and isOpen mean a configured session, not merely an open
     * device.
     */
    private CameraCaptureSession captureSession;
    /**
     * Created anew by each startPreviewSession with both surfaces as targets; it stays null until
     * the first session start reaches createCaptureRequest, which runOnRequestThen waits for.
     */
    private CaptureRequest.Builder requestBuilder;

    private CameraListener listener;
    /**
     * Replaced by every SessionStateCallback so that completed results reach the ResultQueue of
     * the current session.
     */
    private CaptureListener captureCallback;

    private SizeSelector.Resolution previewSize;
    private TextureView previewTexture;
    /**
     * Also marks an open in progress or done: openCamera does nothing while it is set, and it is
     * cleared on close and on open failures.
     */
    private Context context;

    public CameraController(CameraListener listener) {
        this.sizeSelector = null;
        this.cameraDevice = null;
        this.cameraManager = null;
        this.previewSize = null;
        this.listener = listener;
        this.characteristics = null;
        this.handlerThread = new HandlerThread("CameraHandler");
        // The thread must be started before getLooper is called, otherwise there is no looper to
        // build the Handler on.
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public boolean isSessionActive() {
        return captureSession != null;
    }

    public SizeSelector.Resolution getPreviewSize() {
        return previewSize;
    }

    /**
     * Dropped silently unless a preview view is set and a session is configured, so callers must
     * repeat it after the session comes up.
     */
    public void adjustParameters(final int angle) {
        if (previewTexture != null && isSessionActive()) {
            TextureViewTransform.configureTransform(previewTexture, angle, context, this);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraCharacteristics getCharacteristics() {
        return characteristics;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Moves the open onto the camera thread so the device callbacks and the open itself run on the
     * same thread.
     */
    public void openAsync(final SbICamera.CameraFacing cameraFacing, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                openCamera(cameraFacing, context);
            }
        });
    }

    /**
     * A call while context is still set is ignored, so switching cameras needs a close first. A
     * missing id is thrown into the same catch as access errors, which clears context again and
     * reports error type 2.
     */
    public void openCamera(SbICamera.CameraFacing cameraFacing, final Context context) {
        if (this.context == null) {
            this.context = context;
            this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String id = findCameraId(cameraManager, cameraFacing);
                if (id == null) {
                    throw new Exception("no camera available");
                }
                Log.i("BelritraSDK", "open camera");
                // Each attempt gets a fresh DeviceStateCallback, so the one-retry allowance starts
                // over per open.
                openDevice(new DeviceStateCallback(id), id);
            } catch (Exception e) {
                this.context = null;
                Log.e("BelritraSDK", "No camera available.");
                this.listener.onCameraError(2, "No camera available.");
            }
        }
    }

    public void closeAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }

    private void closeCamera() {
        Log.i("BelritraSDK", "close camera");
        // Closes only a device that was opened; the context is cleared either way, so a later
        // open is not ignored. Abort failures are ignored because the device is closed right
        // after.
        if (this.cameraDevice != null) {
            if (captureSession != null) {
                try {
                    captureSession.abortCaptures();
                } catch (CameraAccessException e) {
                    // ignore, we are closing the camera
                }
                captureSession = null;
            }
            this.cameraDevice.close();
            this.cameraDevice = null;
            // Clearing the view means a later open shows no preview until setPreviewTexture is
            // called again, because startPreviewSession returns early without a view.
            this.previewSize = null;
            this.previewTexture = null;
            this.captureSession = null;
        }
        this.context = null;
    }

    /**
     * Runs on the camera thread. If the device is already open the session starts at once;
     * otherwise startPreviewSession returns early and onOpened starts it later.
     */
    public void setPreviewTexture(final TextureView previewTexture) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CameraController.this.previewTexture = previewTexture;
                startPreviewSession();
            }
        });
    }

    public void setSizeSelector(SizeSelector sizeSelector) {
        this.sizeSelector = sizeSelector;
    }

    /**
     * Same test as isSessionActive: true only once a session is configured.
     */
    public boolean isOpen() {
        return captureSession != null;
    }

    /**
     * One instance per open attempt. On the first error it keeps the context and waits for an
     * availability event; an available notice for the same id reopens the device once with retries
     * off, so a second error reaches the listener.
     */
    final class DeviceStateCallback extends CameraDevice.StateCallback {
        private final CameraManager.AvailabilityCallback availabilityCallback;
        private boolean retryAllowed = true;

        public DeviceStateCallback(final String cameraId) {
            this.availabilityCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String id) {
                    // The availability callback reports every camera, so only the id this attempt
                    // opened triggers the reopen.
                    if (cameraId.equals(id)) {
                        retryAllowed = false;
                        openDevice(DeviceStateCallback.this, cameraId);
                    }
                }
            };
        }

        @Override
        public void onOpened(CameraDevice camera) {
            CameraController.this.cameraDevice = camera;
            try {
                cameraManager.getCameraCharacteristics(cameraDevice.getId());
            } catch (CameraAccessException e) {
                Log.e("BelritraSDK", "Could not retrieve camera characteristics.", e);
                closeAsync();
            }
            startPreviewSession();
            // Unregistered after a successful open so a later availability notice does not reopen
            // the device a second time.
            cameraManager.unregisterAvailabilityCallback(availabilityCallback);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.i("BelritraSDK", "disconnected camera");
            // Reported as error type 1, unlike the type 2 used for open and access failures.
            listener.onCameraError(1, "");
            closeCamera();
            cameraManager.unregisterAvailabilityCallback(availabilityCallback);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // closeCamera clears context, so it is kept here to restore for the retry.
            Context openingContext = context;
            closeCamera();
            if (retryAllowed) {
                // the reopened device sizes its preview for this context
                context = openingContext;
                Log.d("BelritraSDK", "Registering availybility callback because of error: " + describeError(error));
                // Registered with the camera handler, so the reopen in onCameraAvailable runs on
                // the camera thread like the first open.
                cameraManager.registerAvailabilityCallback(availabilityCallback, handler);
            } else {
                Log.i("BelritraSDK", "error while accessing the camera: " + describeError(error));
                listener.onCameraError(2, describeError(error));
            }
        }
    }

    /**
     * Linear scan of the stream map's output formats for YUV_420_888, the format the ImageReader
     * below is created with.
     */
    private boolean supportsYuv(StreamConfigurationMap streamMap) {
        boolean supportsYuv = false;
        int[] formats = streamMap.getOutputFormats();
        for (int format : formats) {
            if (format == ImageFormat.YUV_420_888) {
                supportsYuv = true;
                break;
            }
        }
        return supportsYuv;
    }

    /**
     * The device callbacks go to the camera handler. On an access failure context is cleared so a
     * later openCamera is accepted, and error type 2 is reported.
     */
    private void openDevice(DeviceStateCallback stateCallback, String cameraId) {
        try {
            cameraManager.openCamera(cameraId, stateCallback, handler);
            this.characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            this.context = null;
            Log.e("BelritraSDK", "Failed to access camera.");
            listener.onCameraError(2, "Failed to access camera.");
        }
    }

    /**
     * Turns every YUV_420_888 output size into a Resolution and lets the SizeSelector pick one for
     * the stored context, so setSizeSelector must have been called before the first session
     * starts.
     */
    private SizeSelector.Resolution chooseSize() {
        StreamConfigurationMap streamMap = this.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (!supportsYuv(streamMap)) {
            Log.e("BelritraSDK", "Unsupported camera.");
            listener.onCameraError(2, "Unsupported camera.");
        }

        List<SizeSelector.Resolution> resolutions = new ArrayList<>();
        Size[] sizes = streamMap.getOutputSizes(ImageFormat.YUV_420_888);
        for (Size size : sizes) {
            resolutions.add(new SizeSelector.Resolution(size.getWidth(), size.getHeight()));
        }
        return this.sizeSelector.chooseSize(context, resolutions);
    }

    /**
     * The device opening and the view arriving are separate events, so this is called after each
     * of them and only proceeds once both are present.
     */
    private void startPreviewSession() {
        if (previewTexture == null || cameraDevice == null) {
            return;
        }

        // Until the new session configures, isSessionActive reports false, which holds back
        // ParameterAdjuster runs.
        captureSession = null;

        List<Surface> buffers = new ArrayList<>(2);
        SurfaceTexture surfaceTexture = this.previewTexture.getSurfaceTexture();
        previewSize = chooseSize();
        // The reader and the preview texture get the same chosen size, so for a pick of 1280x720
        // each frame of the repeating request yields one 1280x720 YUV image and one preview frame.
        // A queue depth of 2 bounds how many images can be held at once.
        ImageReader imageReader = ImageReader.newInstance(this.previewSize.width, this.previewSize.height, ImageFormat.YUV_420_888, 2);

        surfaceTexture.setDefaultBufferSize(this.previewSize.width, this.previewSize.height);
        Surface previewSurface = new Surface(surfaceTexture);
        Surface analysisSurface = imageReader.getSurface();
        // Both surfaces are session outputs and both are request targets, so every repeating frame
        // fills the analysis image and the preview.
        buffers.add(analysisSurface);
        buffers.add(previewSurface);

        FrameListener frameListener = new FrameListener();
        // Image callbacks run on the camera thread, the same thread as the capture callbacks, so
        // the shared ResultQueue is touched from one thread.
        imageReader.setOnImageAvailableListener(frameListener, handler);
        try {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(analysisSurface);
            requestBuilder.addTarget(previewSurface);
            cameraDevice.createCaptureSession(buffers, new SessionStateCallback(imageReader, frameListener, previewSize), handler);
        } catch (CameraAccessException e) {
            Log.e("BelritraSDK", "camera failed to give access");
            listener.onCameraError(2, "camera failed to give access");
        }
        // Reached on every pass that gets past the early return, including after the access
        // failure above, and reports type 0.
        listener.onError(0, "");
    }

    /**
     * Its constructor links the FrameListener and a new captureCallback to one fresh ResultQueue,
     * so the images and the results of this session are matched together.
     */
    final class SessionStateCallback extends CameraCaptureSession.StateCallback {
        final ImageReader imageReader;
        final SizeSelector.Resolution outputSize;

        SessionStateCallback(ImageReader imageReader, FrameListener frameListener, SizeSelector.Resolution outputSize) {
            this.outputSize = outputSize;
            this.imageReader = imageReader;
            ResultQueue resultQueue = new ResultQueue();
            frameListener.setResultQueue(resultQueue);
            captureCallback = new CaptureListener(resultQueue);
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            // A session that finishes configuring after closeCamera has cleared the device is
            // ignored.
            if (cameraDevice == null) {
                return;
            }
            captureSession = session;
            // onSessionConfigured fires before the repeating request is set, and
            // onPreviewSizeChosen fires after it, even if setting it failed.
            listener.onSessionConfigured();

            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, handler);
            } catch (CameraAccessException e) {
                Log.e("BelritraSDK", "camera failed to give access", e);
                listener.onCameraError(2, "camera failed to give access");
            }

            listener.onPreviewSizeChosen(outputSize);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e("BelritraSDK", "session configuration failed");
            listener.onCameraError(2, "session configuration failed");
        }
    }

    /**
     * Partial results are forwarded only as progress for their request; only completed results
     * enter the queue for matching against images.
     */
    final class CaptureListener extends CameraCaptureSession.CaptureCallback {
        private final ResultQueue resultQueue;

        CaptureListener(ResultQueue resultQueue) {
            this.resultQueue = resultQueue;
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            listener.onProgress(request);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            resultQueue.addResult(request, result);
        }
    }


    /**
     * Both queues are filled and drained on the camera thread in arrival order; every add
     * immediately tries to pair the heads.
     */
    final class ResultQueue {
        private final Queue<Image> imageQueue = new LinkedList<>();
        private final Queue<PendingResult> resultQueue = new LinkedList<>();

        public void addImage(Image image) {
            imageQueue.add(image);
            matchFrames();
        }

        public void addResult(CaptureRequest request, TotalCaptureResult result) {
            resultQueue.add(new PendingResult(request, result));
            matchFrames();
        }

        /**
         * The loop assumes each queue arrives in timestamp order, so an older head can have no
         * partner and is dropped. For images at 100 and 133 and a result at 133, image 100 is
         * closed to free its buffer, then 133 is paired. A matched image is no longer held here,
         * so closing it falls to the listener.
         */
        private void matchFrames() {
            while (!imageQueue.isEmpty() && !resultQueue.isEmpty()) {
                long imageReaderTimestamp = imageQueue.peek().getTimestamp();
                // The key value is unboxed into a long for the comparison.
                long captureResultTimestamp = resultQueue.peek().result.get(CaptureResult.SENSOR_TIMESTAMP);
                if (imageReaderTimestamp < captureResultTimestamp) {
                    imageQueue.poll().close();
                } else if (imageReaderTimestamp > captureResultTimestamp) {
                    resultQueue.remove();
                } else {
                    PendingResult res = resultQueue.poll();
                    listener.onFrameMatched(imageQueue.poll(), res.result);
                }
            }
        }

        private final class PendingResult {
            CaptureRequest request;
            TotalCaptureResult result;

            private PendingResult(CaptureRequest request, TotalCaptureResult result) {
                this.request = request;
                this.result = result;
            }
        }
    }


    final class FrameListener implements ImageReader.OnImageAvailableListener {
        /**
         * Cycles 0 to 29, so the warning below is logged on the 1st, 31st, 61st failure and so on,
         * rather than on every frame.
         */
        int failures = 0;
        private ResultQueue resultQueue;

        public void setResultQueue(ResultQueue resultQueue) {
            this.resultQueue = resultQueue;
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image;
            try {
                // Older pending images are discarded in favour of the newest. The call throws
                // IllegalStateException when the reader's two images are already acquired, for
                // instance while still waiting in the queue or held by the listener.
                image = imageReader.acquireLatestImage();
            } catch (IllegalStateException e) {
                if (failures == 0) {
                    Log.w("BelritraSDK", "No buffer available for next image.");
                }
                failures = (failures + 1) % 30;
                return;
            }

            // No new image was ready by the time this callback ran.
            if (image == null) {
                return;
            }

            resultQueue.addImage(image);
        }
    }

    /**
     * Applies configurator to the builder on the camera thread and then reissues the repeating
     * request with onceAddition. Off that thread, or before any builder exists, the work is
     * posted, and the posted runnable re-posts itself until a session start has created
     * requestBuilder.
     */
    public void runOnRequestThen(final RequestConfigurator configurator, final RequestConfigurator onceAddition) {
        if (Thread.currentThread().getId() != handlerThread.getId() || requestBuilder == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (requestBuilder == null) {
                        post(this);
                    } else {
                        configurator.configure(requestBuilder);
                        applyRepeatingRequest(onceAddition);
                    }
                }
            });
        } else {
            configurator.configure(requestBuilder);
            applyRepeatingRequest(onceAddition);
        }
    }

    public void runOnRequest(final RequestConfigurator configurator) {
        runOnRequestThen(configurator, null);
    }

    /**
     * Only edits the builder; the change reaches the camera at the next build, for instance
     * through resumePreview or runOnRequest.
     */
    public <T> void setRequestParameter(CaptureRequest.Key<T> key, T value) {
        if (Thread.currentThread().getId() != handlerThread.getId()) {
            throw new RuntimeException("Make sure you call this method only on the camera's looper thread.");
        }
        requestBuilder.set(key, value);
    }

    /**
     * Rebuilds the repeating request from the current builder; a no-op without a session or
     * device.
     */
    public void resumePreview() {
        if (Thread.currentThread().getId() != handlerThread.getId()) {
            throw new RuntimeException("Make sure you call this method only on the camera's looper thread.");
        }
        applyRepeatingRequest(null);
    }

    /**
     * Builds a one-shot request carrying AF_TRIGGER_START and then puts IDLE back into the
     * builder, so later repeating requests do not trigger again. The capture uses captureCallback,
     * so its result also enters the matching queue.
     */
    public void triggerAutoFocus() {
        if (Thread.currentThread().getId() != handlerThread.getId()) {
            throw new RuntimeException("Make sure you call this method only on the camera's looper thread.");
        }

        if (captureSession == null || cameraDevice == null) {
            return;
        }

        try {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            CaptureRequest request = requestBuilder.build();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            captureSession.capture(request, captureCallback, handler);
        } catch (CameraAccessException e) {
            listener.onCameraError(2, "the camera failed to give access");
        }
    }

    /**
     * The request is built before onceCaller edits the builder, so those edits are missing from
     * the request issued here and first appear in the next request built.
     */
    private void applyRepeatingRequest(RequestConfigurator onceCaller) {
        if (captureSession != null && cameraDevice != null) {
            try {
                CaptureRequest request = requestBuilder.build();
                if (onceCaller != null) {
                    onceCaller.configure(requestBuilder);
                }
                captureSession.setRepeatingRequest(request, captureCallback, handler);
            } catch (CameraAccessException e) {
                listener.onCameraError(2, "the camera failed to give access");
            }
        }
    }

    /**
     * Returns the first id in the manager's order whose lens facing matches the requested one, or
     * null if none does; only BACK and FRONT can match.
     */
    private String findCameraId(CameraManager manager, SbICamera.CameraFacing facing) throws CameraAccessException {
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK && facing == SbICamera.CameraFacing.BACK) {
                return id;
            } else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT && facing == SbICamera.CameraFacing.FRONT) {
                return id;
            }
        }
        return null;
    }

    /**
     * Maps the CameraDevice.StateCallback error codes to log text; any code not listed gives
     * "unknown error".
     */
    private String describeError(int errorCode) {
        String errorDescription = "unknown error";
        switch (errorCode) {
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                errorDescription = "fatal camera error";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                errorDescription = "camera is disabled";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                errorDescription = "camera already in use";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                errorDescription = "camera service encountered a fatal error";
                break;
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                errorDescription = "max number of used cameras reached";
                break;
        }
        return errorDescription;
    }

    /**
     * Needs characteristics, which openDevice sets; before any open it is still null.
     */
    public int getSensorOrientation() {
        return getCharacteristics().get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    public boolean isFrontFacing() {
        return getCharacteristics().get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
    }

    public interface RequestConfigurator {
        void configure(CaptureRequest.Builder requestBuilder);
    }

}
