/*
 * Drives the barcode scanner end to end without a real camera. Tests open the scanner through the
 * root page's JavaScript interface, push synthetic luminance frames straight into the shared
 * engine thread, and check the messages the app loads into the page or the results web view.
 * Frames come from ZXing encoders, centred on a white 480x360 image. The engine is a single
 * process-wide instance, so any state left on it carries into later tests. The camera test
 * registers a fake back camera with Robolectric's camera manager shadow, takes it through a failed
 * open and then a successful one, and clears the engine's camera at the end.
 */
package com.velvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.os.Handler;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.camera2.CameraController;
import com.belritra.base.camera.capturedImage.CapturedImage;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.graphics.ColorFilters;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvatro.android.activities.VPScannerActivity;
import com.velvatro.android.stack_controller.JsBridge;
import com.velvatro.android.stack_controller.VPStackController;
import com.zenberix.scanditsdk.BarcodeScannerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import works.lifted.strain.R;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * One frame size shared by the synthetic frames, the fake sensor's active array and the
     * preview surface, so crop and focus regions can be checked in these pixel units.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 360;

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** A camera frame (YUV_420_888) whose luminance plane shows the code on white. */
    private static final class Frame extends Image {
        /**
         * One byte per pixel, 480 × 360 = 172,800 bytes, written with absolute puts so the
         * buffer's position stays at zero.
         */
        private final ByteBuffer luminance = ByteBuffer.allocate(WIDTH * HEIGHT);

        Frame(BitMatrix code) {
            // Centres the code. A 240×240 QR code gives left (480-240)/2 = 120 and top (360-240)/2
            // = 60. A null code makes the offsets unused, because no pixel is then dark.
            int left = (WIDTH - (code == null ? 0 : code.getWidth())) / 2;
            int top = (HEIGHT - (code == null ? 0 : code.getHeight())) / 2;
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = 0; x < WIDTH; x++) {
                    // A pixel is dark only inside the code's bounds where the matrix bit is set.
                    // The bounds checks keep get inside the matrix; for example, the 380-wide
                    // EAN-13 covers x from 50 up to 429.
                    boolean dark = code != null && x >= left && y >= top && x - left < code.getWidth()
                            && y - top < code.getHeight() && code.get(x - left, y - top);
                    // Dark pixels are 0 and light pixels 255: black bars on white.
                    luminance.put(y * WIDTH + x, (byte) (dark ? 0 : 255));
                }
            }
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return WIDTH; }
        @Override public int getHeight() { return HEIGHT; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }
        @Override public Rect getCropRect() { return new Rect(0, 0, WIDTH, HEIGHT); }

        /**
         * Returns the luminance plane alone, with row stride WIDTH and pixel stride 1, so pixel
         * (x, y) sits at y * WIDTH + x, exactly where the constructor wrote it.
         */
        @Override
        public Plane[] getPlanes() {
            Plane y = new Plane() {
                @Override public int getRowStride() { return WIDTH; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return luminance; }
            };
            return new Plane[]{y};
        }
    }

    /** The frame enters where the camera hands its frames over: the engine, its frame handler. */
    private static void cameraSees(BitMatrix code) {
        // Each call wraps a fresh frame with empty metadata. The idle then runs whatever the frame
        // posted to the main looper before the test checks the web views.
        EngineThread.getInstance().onFrameCaptured(new CapturedImage(new Frame(code)), new ImageMetadata());
        AppTestSupport.idle();
    }

    private static BitMatrix qr(String text) throws Exception {
        // A 240×240 QR matrix leaves a white margin all round inside the 480×360 frame.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    }

    /**
     * Both are set by openFromThePage; page is the root page's web view, where single-scan results
     * are expected.
     */
    private VPStackController controller;
    private WebView page;

    private VPScannerActivity openFromThePage(boolean continuous) {
        // The flash feature is declared before launch so the scanner is built on a device that
        // reports a flash; the Light tests click the torch button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        controller = AppTestSupport.launch();
        page = AppTestSupport.topWebView(controller);
        JsBridge ch = (JsBridge) shadowOf(page).getJavascriptInterface("ch");
        // The continuous variant is given the results page URL that the scanner is expected to
        // load; the single variant takes no argument.
        if (continuous) {
            ch.showContinuousScanner("http://127.0.0.1:18080/mobile/venues/main/home");
        } else {
            ch.showSingleScanner();
        }
        AppTestSupport.idle();
        // The controller may start other activities first, so started intents are skipped until
        // the scanner's turns up. If none is queued, the next call returns null and the test fails
        // there.
        Intent started = shadowOf(controller).getNextStartedActivity();
        while (!started.getComponent().getClassName().equals(VPScannerActivity.class.getName())) {
            started = shadowOf(controller).getNextStartedActivity();
        }
        // Builds the scanner from the exact intent the page started and takes it through setup, so
        // its views exist.
        return Robolectric.buildActivity(VPScannerActivity.class, started).setup().get();
    }

    @Test
    public void singleScanOfAQrCodeGoesToThePageAndCloses() throws Exception {
        VPScannerActivity scanner = openFromThePage(false);
        cameraSees(qr("https://strain.example/ticket/7"));
        // Exactly one message carrying the decoded text must reach the root page, and the scanner
        // then finishes.
        assertEquals(1, AppTestSupport.messages(page, "'ch.didScanBarcode', 'https://strain.example/ticket/7'").size());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void singleScanOfAnEan13() throws Exception {
        VPScannerActivity scanner = openFromThePage(false);
        // A size of 380×120 fits the 480-pixel width with 50 pixels of white on each side.
        cameraSees(new EAN13Writer().encode("5901234123457", BarcodeFormat.EAN_13, 380, 120));
        assertEquals(1, AppTestSupport.messages(page, "'ch.didScanBarcode', '5901234123457'").size());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aFrameWithNoCodeGivesNoResult() {
        VPScannerActivity scanner = openFromThePage(false);
        // A plain white frame: no message may reach the page, and the scanner stays open.
        cameraSees(null);
        assertEquals(0, AppTestSupport.messages(page, "ch.didScanBarcode").size());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void continuousScanSendsEachCodeToTheResultsPageAndPausesBetween() throws Exception {
        VPScannerActivity scanner = openFromThePage(true);
        WebView results = scanner.findViewById(R.id.resultsWebView);
        assertEquals("http://127.0.0.1:18080/mobile/venues/main/home", AppTestSupport.page(results));
        // Robolectric's web view neither loads pages nor calls its client, so the results page is
        // marked started and finished by hand before any code is scanned.
        shadowOf(results).getWebViewClient().onPageStarted(results, AppTestSupport.page(results), null);
        shadowOf(results).getWebViewClient().onPageFinished(results, AppTestSupport.page(results));

        cameraSees(qr("first"));
        cameraSees(qr("second"));
        // Two codes arrive back to back and only the first is sent, because the scanner pauses
        // after a result.
        assertEquals(1, AppTestSupport.messages(results, "ch.didScanBarcode").size());
        assertEquals("paused after a code", 0, AppTestSupport.messages(results, "'second'").size());

        // Advancing the main looper by two seconds ends the pause. The same second code, scanned
        // again, then reaches the results page, and the root page receives nothing at all.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        cameraSees(qr("second"));
        assertEquals(1, AppTestSupport.messages(results, "'ch.didScanBarcode', 'second'").size());
        assertFalse(scanner.isFinishing());
        assertEquals(0, AppTestSupport.messages(page, "ch.didScanBarcode").size());
    }

    @Test
    public void lightSwitchesTheTorchAndDoneCloses() {
        VPScannerActivity scanner = openFromThePage(false);
        // The buttons are looked up by their text inside the scanner toolbar.
        TextView light = AppTestSupport.findText(scanner.findViewById(R.id.scannerToolbar), "Light");
        light.performClick();
        // Each click toggles the engine's torch state, first ON and then OFF.
        assertEquals(SbICamera.TorchState.ON, EngineThread.getInstance().getTorchState());
        light.performClick();
        assertEquals(SbICamera.TorchState.OFF, EngineThread.getInstance().getTorchState());

        AppTestSupport.findText(scanner.findViewById(R.id.scannerToolbar), "Done").performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aNegativeContrastLowersTheContrast() {
        ColorMatrix matrix = new ColorMatrix();
        ColorFilters.applyContrast(matrix, -50);
        // Index 0 is the red scale of the colour matrix, and a contrast of -50 must halve it to
        // 0.5.
        assertEquals(0.5f, matrix.getArray()[0], 0.001f);
    }

    @Test
    public void theCameraOpensOnceItIsThereAndLightAndATapDriveIt() throws Exception {
        VPScannerActivity scanner = openFromThePage(false);
        // The preview TextureView sits two levels down: the first child of the container's first
        // child.
        TextureView preview = (TextureView) ((ViewGroup) ((ViewGroup) scanner.findViewById(R.id.scannerContainer)).getChildAt(0)).getChildAt(0);
        preview.setSurfaceTexture(new SurfaceTexture(0));
        // This first surface availability happens while no camera is registered.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), WIDTH, HEIGHT);
        SbICamera camera = ReflectionHelpers.getField(EngineThread.getInstance(), "camera");
        CameraController cameraController = ReflectionHelpers.getField(camera, "cameraController");
        // Posting a countdown to the camera controller and waiting on it lets work posted there
        // earlier, the attempt with no camera, finish before a camera is added.
        CountDownLatch triedWithNoCamera = new CountDownLatch(1);
        cameraController.post(triedWithNoCamera::countDown);
        triedWithNoCamera.await();

        // A back camera with a flash, a 90° sensor, one autofocus region, digital zoom up to 4,
        // and a 480×360 active array and YUV output, so the zoom and focus checks below work in
        // frame pixels.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        characteristics.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        characteristics.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        characteristics.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, WIDTH, HEIGHT));
        characteristics.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(WIDTH, HEIGHT));
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(WIDTH, HEIGHT)).build());
        ShadowCameraManager cameras = shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", back);
        // the preview's surface comes back, as when the screen returns; the camera, held elsewhere,
        // fails before it opens, and opens once it is free again
        CountDownLatch opening = new CountDownLatch(1);
        CountDownLatch failed = new CountDownLatch(1);
        // This task holds the controller's thread until opening is counted down. The open
        // triggered by the surface just below therefore queues behind it, and the error task
        // posted after that runs after the open attempt.
        cameraController.post(() -> {
            try {
                opening.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The second availability asks for the camera again, now that camera 0 exists.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), WIDTH, HEIGHT);
        cameraController.post(() -> {
            // the host's pending "opened" reply is dropped: the device reports the error instead
            ReflectionHelpers.<Handler>getField(cameraController, "handler").removeCallbacksAndMessages(null);
            ReflectionHelpers.<CameraDevice.StateCallback>getStaticField(ShadowCameraManager.class, "lastCallback")
                    .onError(ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice"), CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
            failed.countDown();
        });
        // Releasing the blocker runs the open and then the error task; waiting on failed makes
        // sure the error has been delivered before the camera is re-added.
        opening.countDown();
        failed.await();
        // Removing camera 0 and adding it back with the same characteristics stands for it coming
        // free; the test then waits until the engine's camera reports that it has started.
        cameras.removeCamera("0");
        cameras.addCamera("0", back);
        AppTestSupport.await(camera::isStarted);

        AppTestSupport.findText(scanner.findViewById(R.id.scannerToolbar), "Light").performClick();
        // The controller's capture request builder is read back to see what the Light click, the
        // zoom and the tap put into it. Each check is a wait rather than a direct read.
        CaptureRequest.Builder request = ReflectionHelpers.getField(cameraController, "requestBuilder");
        AppTestSupport.await(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH).equals(request.get(CaptureRequest.FLASH_MODE)));

        // zoomed in and back out: the whole sensor again
        EngineThread.getInstance().setZoom(0.5f);
        // Any crop region at all shows the zoom reached the request; setZoom(0f) must then restore
        // the full 480×360 active array.
        AppTestSupport.await(() -> request.get(CaptureRequest.SCALER_CROP_REGION) != null);
        EngineThread.getInstance().setZoom(0f);
        AppTestSupport.await(() -> new Rect(0, 0, WIDTH, HEIGHT).equals(request.get(CaptureRequest.SCALER_CROP_REGION)));

        // a tap on the middle of the picker focuses on the middle of the frame
        cameraSees(null);
        // The tap target is the picker's overlay view; its window position plus half its size
        // gives a point at its centre.
        View picker = (View) ((BarcodeScannerView) ((ViewGroup) scanner.findViewById(R.id.scannerContainer)).getChildAt(0)).getOverlayView();
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        // The touch goes in through the decor view, as a real tap would, so the scanner's own
        // touch handling has to map it onto the frame.
        scanner.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() / 2f, 0));
        AppTestSupport.await(() -> request.get(CaptureRequest.CONTROL_AF_REGIONS) != null);
        // The expected region is a fifth of the frame in each direction, 96×72, centred: left
        // (480-96)/2 = 192, top (360-72)/2 = 144, weight 1.
        assertEquals(new MeteringRectangle(192, 144, 96, 72, 1), request.get(CaptureRequest.CONTROL_AF_REGIONS)[0]);
        // the host's capture session can't abort its captures, so closing fails here: the shared
        // engine drops this camera, and the other tests run without one, as before
        ReflectionHelpers.setField(EngineThread.getInstance(), "camera", null);
    }

}
