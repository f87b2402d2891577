/*
 * Overlay on the camera preview that shows the viewfinder, the outline of a recognized barcode,
 * and the torch and camera-switch buttons. The engine thread calls onFrameProcessed and the camera
 * callbacks, which only post messages to MessageHandler; the handler changes view state on its own
 * looper, notifies scan listeners and rebuilds the coordinate matrices. landscapeToView maps
 * camera-frame pixels into view pixels for drawing the outline, and viewToLandscape maps touches
 * back into the frame's unit square for the engine. After a recognition, a REFRESH_VIEWS message
 * delayed by one second hides the outline again unless another result pushes it back.
 */
package com.belritra.barcodepicker.internal.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zenberix.scanditsdk.interfaces.ManualEntryListener;
import com.zenberix.scanditsdk.interfaces.OverlayView;
import com.zenberix.scanditsdk.interfaces.ScanListener;
import com.belritra.barcodepicker.internal.DetectionResult;
import com.belritra.barcodepicker.internal.EngineThread;
import com.belritra.barcodepicker.internal.FrameResult;
import com.belritra.barcodepicker.internal.InternalRecognitionResult;
import com.belritra.barcodepicker.internal.OverlayLayout;
import com.belritra.barcodepicker.internal.viewfinder.controls.CameraSwitchButton;
import com.belritra.barcodepicker.internal.viewfinder.controls.TextInputView;
import com.belritra.barcodepicker.internal.viewfinder.controls.TorchButton;
import com.belritra.base.camera.CameraCapabilities;
import com.belritra.base.camera.CameraStateListener;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.display.DisplayUtils;
import com.belritra.base.geometry.GeometryUtils;
import com.belritra.recognition.Barcode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Overlay view drawing the viewfinder and the barcode outline.
 */
@SuppressLint("ViewConstructor")
public final class BarcodePickerView extends OverlayLayout implements OverlayView, CameraStateListener {
  /**
   * Bound to the looper of the thread that builds the view; every change that comes from engine
   * callbacks passes through it.
   */
  Handler handler = null;
  EngineThread engineThread = null;

  private TextInputView searchBar = null;
  private ArrayList<ManualEntryListener> textListeners = new ArrayList<ManualEntryListener>();

  private final TorchButton torchButton;
  private final CameraSwitchButton cameraSwitchButton;

  private BarcodeOutline outline = null;
  private ViewfinderBase viewfinder = null;

  /**
   * True while the front camera is active; it adds a horizontal flip to landscapeToView.
   */
  private boolean mirrored = false;

  // Transformation matrices between landscape camera frame coordinates and view coordinates.
  private Matrix landscapeToView = new Matrix();
  /**
   * Undoes the offset, the scale to view size and the rotation, so its output lies in the unit
   * square rather than in frame pixels.
   */
  private Matrix viewToLandscape = new Matrix();

  /**
   * Both stay 0 until the first processed frame, and updateMatrices keeps both matrices at
   * identity while either is 0.
   */
  private int frameWidth = 0;
  private int frameHeight = 0;

  /**
   * Degrees passed to postRotate; -1 never matches a real value, so the first processed frame
   * always posts SET_ORIENTATION.
   */
  private int orientation = -1;

  /**
   * Set by showResult and cleared by refresh; while set, every detection result takes the refresh
   * branch of handleScanResult.
   */
  private boolean resultShown = false;

  /**
   * Holds the showSearchBar flag and is passed to both buttons and to every viewfinder built in
   * setGuiStyle.
   */
  private boolean fullScreen = false;

  /**
   * False only after setGuiStyle(2); it gates the viewfinder overlay and the outline.
   */
  private boolean viewfinderVisible = true;

  private boolean scanLineVisible = true;

  /**
   * Margins on each side of the preview; updateMatrices subtracts each one twice, once per side.
   */
  private int offsetX;
  private int offsetY;

  private CameraCapabilities camera = null;

  private ScanFeedback feedback = null;

  private ArrayList<ScanListener>
      barcodeListeners = new ArrayList<ScanListener>();

  /**
   * 0 selects the rounded viewfinder, 1 the scan line and 2 no viewfinder.
   */
  private int guiStyle;

  /**
   * Message codes for MessageHandler; FRAME_PROCESSED carries the frame width and height in arg1
   * and arg2 and the DetectionResult in obj.
   */
  private static final int FRAME_PROCESSED = 0;
  private static final int REFRESH_VIEWS = 1;
  private static final int ADD_BARCODE = 2;
  private static final int CAMERA_OPENED = 3;
  private static final int DRAW_PREVIEW = 4;
  private static final int CLEAR_SEARCH = 5;
  private static final int RESET_SEARCH = 6;
  private static final int ACTIVATE_DOT = 7;
  private static final int SET_ORIENTATION = 8;

  /**
   * Holds the view only weakly so queued messages do not keep it alive; handleMessage drops
   * messages once the view is gone.
   */
  private static final class MessageHandler extends Handler {
    WeakReference<BarcodePickerView> viewRef;

    MessageHandler(BarcodePickerView view) {
      viewRef = new WeakReference<BarcodePickerView>(view);
    }

    /**
     * Only reached from handleMessage after its null check, so the view is present here.
     */
    private void refreshViews() {
      BarcodePickerView view = viewRef.get();
      view.outline.setVisible(false);
      view.viewfinder.setShowOverlay(view.viewfinderVisible);
      view.viewfinder.setShowLogo(view.scanLineVisible);
      view.invalidate();
    }

    @Override
    public void handleMessage(Message message) {
      BarcodePickerView view = viewRef.get();
      if (view == null) {
        return;
      }
      switch (message.what) {
        case FRAME_PROCESSED: {
          // Matrices are rebuilt only when the frame size changes, such as the first 1280x720
          // frame after the initial 0x0.
          if (message.arg1 != view.frameWidth || message.arg2 != view.frameHeight) {
            view.frameWidth = message.arg1;
            view.frameHeight = message.arg2;
            view.updateMatrices(view.orientation, view.getWidth(), view.getHeight(),
                view.frameWidth, view.frameHeight);
          }
          // Runs after the matrix update so the outline is placed with the current frame size.
          view.handleScanResult((DetectionResult)message.obj);
          break;
        }
        case REFRESH_VIEWS: {
          refreshViews();
          break;
        }
        case ADD_BARCODE: {
          @SuppressWarnings("unchecked") List<Barcode> result =
              (List<Barcode>)message.obj;

          // Only the first barcode is reported; onFrameProcessed posts ADD_BARCODE only for a
          // non-empty list, so index 0 exists.
          Barcode code = result.get(0);

          for (ScanListener listener
                   : view.barcodeListeners) {
            listener.onBarcodeScanned(code.getData(),
                          DetectionResult.symbologyName(code.getSymbology(),
                                  code.getCompositeFlag()));
          }
          break;
        }
        case CAMERA_OPENED: {
          showTestLicenseWarning(view);

          view.cameraSwitchButton.setEnabled(true);
          // Re-enables the switch button that the click handler disabled while the camera was
          // reopening.
          view.cameraSwitchButton.setCameraFacingDirection(view.engineThread.getCameraFacing());

          boolean mirror = view.engineThread.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;

          // Uses the opened camera's size from the message; frameWidth and frameHeight are not
          // updated here.
          if (mirror != view.mirrored) {
            view.mirrored = mirror;
            view.updateMatrices(view.orientation, view.getWidth(), view.getHeight(),
                message.arg1, message.arg2);
          }

          view.invalidate();
          break;
        }
        case DRAW_PREVIEW: {
          view.invalidate();
          break;
        }
        // No break: CLEAR_SEARCH falls through into RESET_SEARCH, so clearing the search bar also
        // invalidates.
        case CLEAR_SEARCH: {
          if (view.searchBar != null) {
            view.searchBar.clear();
          }
        }
        case RESET_SEARCH: {
          view.invalidate();
          break;
        }
        case ACTIVATE_DOT: {
          // Posted by setViewFinderActive from another thread; calling it again here takes its
          // direct branch when this looper is the main one.
          final boolean highlighted = (Boolean)message.obj;
          view.setViewFinderActive(highlighted);
          break;
        }

        case SET_ORIENTATION: {
          view.orientation = message.arg1;
          view.updateMatrices(view.orientation, view.getWidth(), view.getHeight(),
              view.frameWidth, view.frameHeight);
          break;
        }

        default:
          break;
      }
    }
  }

  public BarcodePickerView(Context context,
      EngineThread engine, CameraCapabilities newCamera, boolean showSearchBar) {
    super(context);
    // The handler is created before setFrameListener below, because frame callbacks post to it at
    // once.
    handler = new MessageHandler(this);

    engineThread = engine;

    fullScreen = showSearchBar;
    camera = newCamera;

    outline = new BarcodeOutline(context);
    viewfinder = new RoundedViewfinder(context, showSearchBar);

    // Hidden until handleScanResult shows it for a recognized code.
    outline.setVisible(false);

    engineThread.setFrameListener(this);

    torchButton = new TorchButton(context, fullScreen);
    torchButton.setOnClickListener(new TorchClickListener());
    addView(torchButton);

    cameraSwitchButton =
        new CameraSwitchButton(context, fullScreen);
    cameraSwitchButton.setOnClickListener(
        new CameraSwitchClickListener());
    addView(cameraSwitchButton);

    // A ViewGroup skips onDraw by default; this enables the viewfinder and outline drawing.
    setWillNotDraw(false);

    feedback = new ScanFeedback(context);
  }

  /**
   * Returns the live matrix, so callers see later rebuilds and any change they make affects
   * drawing.
   */
  public Matrix getLandscapeToViewTransform() {
    return this.landscapeToView;
  }

  private static void showTestLicenseWarning(
      BarcodePickerView view) {
    if (view.engineThread != null
        && view.engineThread.getLicenseType().equals("Test")) {
      Toast.makeText(view.getContext(),
     "Belritra SDK test license. Requires internet access.",
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
    super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

    viewfinder.setPreviewSize(newWidth, newHeight);

    // On a resize the rotation comes from the display rather than from the last orientation the
    // engine reported.
    updateMatrices(DisplayUtils.getScreenRotation(getContext()), newWidth, newHeight,
        frameWidth, frameHeight);

    invalidate();
  }

  /**
   * Builds landscapeToView in order: frame pixels to the unit square, an optional flip about the
   * center, rotation about the center, scaling to the view minus margins, then the offset.
   * Example: frame 1280x720, view 1080x1920, no offsets, 90 degrees: frame point (1280,0) becomes
   * (1,0), rotates to (1,1) and ends at (1080,1920).
   */
  private void updateMatrices(int newOrientation, int width, int height, int frameWidth,
      int frameHeight) {
    landscapeToView.reset();
    viewToLandscape.reset();
    // A zero frame size would divide by zero, so both matrices stay identity until a frame size is
    // known.
    if (frameWidth != 0 && frameHeight != 0) {
      float viewWidth  = width - offsetX * 2;
      float viewHeight = height - offsetY * 2;

      landscapeToView.postScale(1f / frameWidth, 1f / frameHeight);

      if (mirrored) {
        landscapeToView.postScale(-1f, 1f, .5f, .5f);
      }
      landscapeToView.postRotate(newOrientation, .5f, .5f);

      landscapeToView.postScale(viewWidth, viewHeight);

      landscapeToView.postTranslate(offsetX, offsetY);

      // The inverse steps run in reverse order, rotating by 360 minus the orientation to undo the
      // forward rotation.
      viewToLandscape.postTranslate(-offsetX, -offsetY);
      viewToLandscape.postScale(1f / viewWidth, 1f / viewHeight);
      viewToLandscape.postRotate(360 - newOrientation, .5f, .5f);
    }
  }

  @Override
  public void onCameraOpened(SbICamera camera, SbICamera.CameraFacing facing, int width,
      int height) {
    // Only posts, so the view state changes run on the handler's thread.
    handler.sendMessage(handler.obtainMessage(CAMERA_OPENED, width, height));
  }

  @Override
  public void onPreviewFrame() {
    handler.sendEmptyMessage(DRAW_PREVIEW);
  }

  @Override
  public void onCameraError(String reason) {
    // Nothing to do.
  }

  private boolean isTorchButtonVisible() {
    // Shown only when the engine reports a torch and the app has allowed the button.
    return engineThread.isTorchAvailable() && torchButton.isVisibleIfTorchAvailable();
  }

  private boolean isCameraSwitchVisible() {
    // Setting 1 follows the camera's preference, 2 always shows the button, and any other value
    // hides it; in every case both a front and a back camera are required.
    boolean showPerSetting = false;
    if (cameraSwitchButton.getSwitchVisibility()
        == 1) {
      showPerSetting = camera.isCameraSwitchPreferred();
    } else {
      showPerSetting =
          cameraSwitchButton.getSwitchVisibility()
              == 2;
    }
    boolean hasFrontAndBackCamera = camera.hasBackFacingCamera()
        & camera.hasFrontFacingCamera();
    return showPerSetting && hasFrontAndBackCamera;
  }

  /**
   * Runs on every draw, so calling invalidate() is how torch state, visibility and button layout
   * changes reach the screen.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    torchButton.setVisibility(isTorchButtonVisible() ? View.VISIBLE
        : View.GONE);
    cameraSwitchButton
        .setVisibility(isCameraSwitchVisible() ? View.VISIBLE
            : View.GONE);

    // Passing the search bar height lets the buttons lay themselves out clear of it; 0 when there
    // is no bar.
    int searchBarHeight = searchBar == null ? 0
        : searchBar.getHeight();
    torchButton.setTorchState(engineThread.getTorchState());
    torchButton.applyLayout(getWidth(), getHeight(), searchBarHeight);
    cameraSwitchButton.applyLayout(getWidth(), getHeight(), searchBarHeight);
  }

  private final class CameraSwitchClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // The button stays disabled until CAMERA_OPENED re-enables it, which blocks a second switch
      // while the first is still running.
      if (engineThread.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        cameraSwitchButton.setEnabled(false);
        engineThread.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
      } else {
        cameraSwitchButton.setEnabled(false);
        engineThread.switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
      }
    }
  }

  private final class TorchClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // A torch state that is neither OFF nor ON makes the click do nothing.
      if (engineThread.getTorchState() == SbICamera.TorchState.OFF) {
        torchButton.turnOn();
        engineThread.setTorch(true);
      } else if (engineThread.getTorchState() == SbICamera.TorchState.ON) {
        torchButton.turnOff();
        engineThread.setTorch(false);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    float[] touch = new float[]{
            e.getX(),
            e.getY()};
    // Converts view pixels into the frame's unit square before the engine receives the point.
    viewToLandscape.mapPoints(touch);
    engineThread.handleTouch(new PointF(touch[0], touch[1]));
    return super.onTouchEvent(e);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The viewfinder is drawn in view pixels; only the outline below is drawn in frame
    // coordinates.
    viewfinder.draw(canvas);

    canvas.save();
    // save and restore keep the frame-to-view transform from affecting anything drawn later.
    canvas.concat(landscapeToView);

    outline.draw(canvas);

    canvas.restore();
  }

  @Override
  public void onFrameProcessed(FrameResult result) {
    // Called from the engine side and only posts messages; ADD_BARCODE and SET_ORIENTATION are
    // queued before FRAME_PROCESSED, so the matrices have the new orientation when that frame's
    // outline is handled.
    List<Barcode> codes = result.getBarcodes();
    if (!codes.isEmpty()) {
      handler.sendMessage(handler.obtainMessage(ADD_BARCODE, codes));
    }

    // Reads orientation while the handler may not yet have applied an earlier change; a repeated
    // message only rebuilds the same matrices.
    if (result.getOrientation() != orientation) {
      handler.sendMessage(handler.obtainMessage(SET_ORIENTATION, result.getOrientation(), 0));
    }

    DetectionResult detectResult = result.getDetectionResult();
    Message message = handler.obtainMessage(FRAME_PROCESSED, result.getFrameWidth(),
        result.getFrameHeight(), detectResult);
    handler.sendMessage(message);
  }

  @Override
  public void setGuiStyle(int style) {
    guiStyle = style;

    // Styles 0 and 1 build a new viewfinder and pass the current one to it as previous; style 2
    // keeps the current viewfinder but hides the overlay and the outline.
    if (guiStyle == 1) {
      viewfinder = new ScanLineViewfinder(getContext(), fullScreen, viewfinder);
      viewfinderVisible = true;
    } else if (guiStyle == 0) {
      viewfinder = new RoundedViewfinder(getContext(), fullScreen, viewfinder);
      viewfinderVisible = true;
    } else if (guiStyle == 2) {
      viewfinderVisible = false;
    }

    // Runs for any style value, so an unknown value still reapplies the current visibility flags.
    viewfinder.setShowLogo(scanLineVisible);
    viewfinder.setShowOverlay(viewfinderVisible);
    outline.setVisible(viewfinderVisible);
  }

  @Override
  public void setViewFinderActive(boolean isActive) {
    // On the main thread the change applies at once; from any other thread, ACTIVATE_DOT makes the
    // handler call this method again on its own thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      viewfinder.setHighlighted(isActive);

      invalidate();
    } else {
      handler.sendMessage(handler.obtainMessage(ACTIVATE_DOT,
          Boolean.valueOf(isActive)));
    }
  }

  public void resetView() {
    // REFRESH_VIEWS is queued before CLEAR_SEARCH, so the outline is hidden before the search text
    // is cleared.
    handler.sendEmptyMessage(REFRESH_VIEWS);
    handler.sendEmptyMessage(CLEAR_SEARCH);
  }

  /**
   * Back to the idle look, the last result no longer shown.
   */
  public void refresh() {
    resultShown = false;
    resetView();
  }

  /**
   * Keeps the result's outline in view until the idle look returns.
   */
  public void showResult(InternalRecognitionResult result) {
    // Until refresh clears the flag, non-recognized frames also show the overlay, hide the outline
    // and re-arm the one-second refresh in handleScanResult.
    resultShown = true;
    invalidate();
  }

  public void setInfoBannerY(float newValue) {
    Log.w("BelritraSDK", "The method 'setInfoBannerY' is deprecated and has no functionality "
        + "anymore. You can safely remove it from your app");
  }

  @Override
  public void setViewfinderCenter(PointF c) {
    // Both rects are centered on the same point, so the viewfinder stays in place when the
    // orientation changes.
    viewfinder.setLandscapeRect(GeometryUtils.centerRectAt(
        viewfinder.getLandscapeRect(), c));
    viewfinder.setPortraitRect(GeometryUtils.centerRectAt(viewfinder.getPortraitRect(), c));
    invalidate();
  }

  public void setViewfinderLineWidth(int viewfinderLineWidth) {
    viewfinder.setStrokeWidth(viewfinderLineWidth);
    invalidate();
  }

  public void setViewfinderDecodedLineWidth(int viewfinderDecodedLineWidth) {
    outline.setLineWidth(viewfinderDecodedLineWidth);
    invalidate();
  }

  public void setViewfinderCornerRadius(int viewfinderCornerRadius) {
    viewfinder.setCornerRadius(viewfinderCornerRadius);
    invalidate();
  }

  @Override
  public void setPreviewOffset(int offsetX, int offsetY) {
    // The matrices are not rebuilt here; new offsets take effect at the next size, orientation,
    // frame-size or camera-facing change.
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  @Override
  public void setBeepEnabled(boolean enabled) {
    feedback.setBeepEnabled(enabled);
  }

  @Override
  public void setVibrateEnabled(boolean enabled) {
    feedback.setVibrateEnabled(enabled);
  }

  @Override
  public void setTorchEnabled(boolean enabled) {
    torchButton.setVisibleIfTorchAvailable(enabled);
  }

  @Override
  public void setTorchOnImage(Bitmap image) {
    Log.w("BelritraSDK", "The function 'setTorchOnImage(Bitmap)' is deprecated. Use "
        + "setTorchOnImage(Bitmap,Bitmap) instead.");
    // The same bitmap is used for both the normal and the pressed state.
    setTorchOnImages(image, image);
  }

  public void setTorchOnImages(Bitmap buttonImage, Bitmap pressedImage) {
    torchButton.setStateBitmap("on", buttonImage);
    torchButton.setStateBitmap("on_pressed", pressedImage);
  }

  @Override
  public void setTorchOffImage(Bitmap image) {
    Log.w("BelritraSDK", "The function 'setTorchOffImage(Bitmap)' is deprecated. Use "
        + "setTorchOffImage(Bitmap,Bitmap) instead.");
    setTorchOffImages(image, image);
  }

  public void setTorchOffImages(Bitmap buttonImage, Bitmap pressedImage) {
    torchButton.setStateBitmap("off", buttonImage);
    torchButton.setStateBitmap("off_pressed", pressedImage);
  }

  @Override
  public void setTorchOffContentDescription(String description) {
    torchButton.setContentDescriptionWhenOff(description);
  }

  @Override
  public void setTorchOnContentDescription(String description) {
    torchButton.setContentDescriptionWhenOn(description);
  }

  @Override
  public void setCameraSwitchVisibility(int visibility) {
    cameraSwitchButton.setSwitchVisibility(visibility);
    // Invalidates so dispatchDraw applies the new setting, 1 or 2 as read by
    // isCameraSwitchVisible.
    invalidate();
  }

  @Override
  public void setCameraSwitchBackContentDescription(String description) {
    cameraSwitchButton.setContentDescriptionWhenBack(description);
  }

  @Override
  public void setCameraSwitchFrontContentDescription(String description) {
    cameraSwitchButton.setContentDescriptionWhenFront(description);
  }

  public void setTextForInitialScanScreenState(String text) {
    Log.w("BelritraSDK", "The function 'setTextForInitialScanScreenState' is deprecated and has no "
        + "functionality anymore.");
  }

  public void setTextForBarcodePresenceDetected(String text) {
    Log.w("BelritraSDK", "The function 'setTextForBarcodePresenceDetected' is deprecated and has no "
        + "functionality anymore.");
  }

  public void setTextForBarcodeDecodingInProgress(String text) {
    Log.w("BelritraSDK", "The function 'setTextForBarcodeDecodingInProgress' is deprecated and has "
        + "no functionality anymore.");
  }

  public void setSearchBarPlaceholderText(String text) {
    if (searchBar != null) {
      searchBar.setHint(text);
    }
  }

  public void setSearchBarKeyboardType(int keyboardType) {
    if (searchBar != null) {
      searchBar.setInputType(keyboardType);
    }
  }


  public void setTextForMostLikelyBarcodeUIElement(String text) {
    Log.w("BelritraSDK", "The function 'setTextForMostLikelyBarcodeUIElement' is deprecated and has "
        + "no functionality anymore.");
  }

  public void setTextIfNoBarcodeWasRecognized(String text) {
    Log.w("BelritraSDK", "The function 'setTextIfNoBarcodeWasRecognized' is deprecated and has no "
        + "functionality anymore.");
  }

  public void setTextToSuggestManualEntry(String text) {
    Log.w("BelritraSDK", "The function 'setTextToSuggestManualEntry' is deprecated and has no "
        + "functionality anymore.");
  }

  public void setTitleMessage(String text) {
    Log.w("BelritraSDK", "The function 'setTitleMessage' is deprecated and has no functionality "
        + "anymore.");
  }

  public void setLeftButtonCaption(String text) {
    Log.w("BelritraSDK", "The function 'setLeftButtonCaption' is deprecated and has no functionality "
        + "anymore.");
  }

  public void setLeftButtonCaptionWhenKeypadVisible(String text) {
    Log.w("BelritraSDK", "The function 'setLeftButtonCaptionWhenKeypadVisible' is deprecated and has "
        + "no functionality anymore.");
  }

  public void setRightButtonCaption(String text) {
    Log.w("BelritraSDK", "The function 'setRightButtonCaption' is deprecated and has no "
        + "functionality anymore.");
  }

  public void setRightButtonCaptionWhenKeypadVisible(String text) {
    Log.w("BelritraSDK", "The function 'setRightButtonCaptionWhenKeypadVisible' is deprecated and "
        + "has no functionality anymore.");
  }

  @Override
  public void addScanListener(
      ScanListener listener) {
    // Null and already-registered listeners are ignored, so each listener is called once per
    // barcode.
    if (listener != null && !barcodeListeners.contains(listener)) {
      barcodeListeners.add(listener);
    }
  }

  private void handleScanResult(DetectionResult detectResult) {
    if (detectResult == null) {
      return;
    }

    // Feedback fires for every recognized frame, even when the viewfinder is hidden.
    if (detectResult.isRecognized()) {
      feedback.signal();
    }

    boolean shouldShowViewfinders = detectResult.isRecognized()
        || resultShown;

    if (shouldShowViewfinders && viewfinderVisible) {
      // Style 0 or 2 with a recognized code hides the overlay and logo and shows the outline at
      // the detected location, in frame coordinates; style 1 keeps the overlay and hides the
      // outline; a non-recognized frame with resultShown set shows the overlay and hides the
      // outline.
      if (detectResult.isRecognized()) {
        if (guiStyle != 1) {
          viewfinder.setShowOverlay(false);
          viewfinder.setShowLogo(false);
          // The outline is not drawn on Glass.
          if (!Build.MODEL.equals("Glass 2 (OEM)")) {
            outline.setVisible(true);
            outline.setDetectedCode(detectResult.getLocation());
          }
        } else {
          viewfinder.setShowOverlay(true);
          outline.setVisible(false);
        }
      } else {
        viewfinder.setShowOverlay(true);
        outline.setVisible(false);
      }

      invalidate();

      // Removing first keeps only one pending refresh, so each new recognition delays the hide by
      // another second.
      handler.removeMessages(REFRESH_VIEWS);
      handler.sendEmptyMessageDelayed(REFRESH_VIEWS, 1000);
    }
  }

  /**
   * Sends the search bar text first to scan listeners, then to manual entry listeners; searchBar
   * must be set before this is called.
   */
  final void notifyTextListeners() {
    for (ScanListener listener : barcodeListeners) {
      listener.onManualEntry(searchBar.getText());
    }

    for (ManualEntryListener listener : textListeners) {
      listener.onManualEntry(searchBar.getText());
    }
  }
}
