/*
 * Adapts the SbICamera contract onto a CameraController. start hands over the size selector and
 * opens the camera asynchronously. The controller reports back through the ControllerListener held
 * in callback, which records the preview size and recognition parameters, forwards matched frames
 * to frameHandler and passes errors to reportStatus. Focus and rotation changes are queued with
 * cameraController.post and applied later, while flash and zoom go through FlashControl and
 * ZoomControl, which share the same controller. The last applied SbFocusEvent and the latest
 * frame's capture result are kept, so focus updates write only what changed and the torch state
 * can be read back.
 */
package com.belritra.base.camera.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.util.Log;
import android.view.TextureView;

import com.belritra.barcodepicker.internal.FocusEventFactory;
import com.belritra.base.camera.FrameListener;
import com.belritra.base.camera.Preview;
import com.belritra.base.camera.SbFocusEvent;
import com.belritra.base.camera.SbICamera;
import com.belritra.base.camera.capturedImage.CapturedImage;
import com.belritra.base.camera.capturedImage.ImageMetadata;
import com.belritra.base.camera.sizing.SizeSelector.Resolution;
import com.belritra.recognition.Native;
import com.belritra.recognition.RecognitionParams;

@TargetApi(21)
final public class Camera2Camera extends SbICamera {

	private CameraController cameraController;

	private boolean initialized = false;
	private long timestamp = 0;
	private float cropFactor = 0.4f;
	private float zoomFactor = 1.0f;
	private RecognitionParams recognitionContext = null;
	private boolean focusLocked = false;
	private FrameListener frameListener = null;
	private SbFocusEvent focusEvent = FocusEventFactory.createDefault();
	private TotalCaptureResult lastCaptureResult = null;
	private FlashControl flashControl = new FlashControl();
	private ZoomControl zoomControl = new ZoomControl();

	/**
	 * Listener handed to the controller in the constructor; every status, size and frame callback
	 * from the controller arrives here.
	 */
	final ControllerListener callback = new ControllerListener();

	public Camera2Camera() {
		Log.w("BelritraSDK", "-------------------------- Camera is instantiated using Camera2 API.");
		// The controller must exist before the adjusters are bound to it on the next two lines.
		cameraController = new CameraController(callback);
		flashControl.setCamera(cameraController);
		zoomControl.setCamera(cameraController);
	}

	@Override
	public boolean isStarted() {
		return cameraController.isOpen();
	}

	@Override
	public void start(Context context) {
		// The selector is set before openAsync so it is already in place when the open begins.
		cameraController.setSizeSelector(sizeSelector);
		cameraController.openAsync(cameraPosition, context);

	}

	@Override
	public void release(boolean b) {
		cameraController.closeAsync();
	}

	@Override
	public void stop() {
		cameraController.closeAsync();
	}

	/* --- Rotation --- */
	@Override
	public void updateDisplayRotation(final Context context) {
		// Rotation is not applied directly but queued on the controller, in the same way as
		// setFocus.
		cameraController.post(new Runnable() {
			@Override
			public void run() {
				applyDisplayRotation(context);
			}
		});
	}

	private void applyDisplayRotation(Context context) {
		if (cameraController != null) {
			int rotation = getDisplayRotation(context);
			cameraController.adjustParameters(rotation);
		}
	}

	/* --- Focus --- */

	private static int toNativeFocusMode(int androidFocusMode) {
		int r;
		// Autofocus modes without a mapping, such as macro, give 0, so they add no bit when
		// getFocusModes combines the results.
		switch (androidFocusMode) {
		case 0 /* CameraMetadata.CONTROL_AF_MODE_OFF */:                r = Native.SC_CAMERA_FOCUS_MODE_FIXED_get(); break;
		case 1 /* CameraMetadata.CONTROL_AF_MODE_AUTO */:               r = Native.SC_CAMERA_FOCUS_MODE_MANUAL_get(); break;
		case 3 /* CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO */:   r = Native.SC_CAMERA_FOCUS_MODE_AUTO_get(); break;
		case 4 /* CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE */: r = Native.SC_CAMERA_FOCUS_MODE_AUTO_get(); break;
		default: r = 0;
		}
		return r;
    }

	@Override
	public int getFocusModes() {
		// Native modes are combined with bitwise OR, so a device listing OFF and
		// CONTINUOUS_PICTURE reports FIXED | AUTO, and duplicate mappings such as the two
		// continuous modes add nothing.
		final int[] afModes = cameraController.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		int ret = 0;
		for (int afMode : afModes) {
			ret |= toNativeFocusMode(afMode);
		}
		return ret;
	}

	@Override
	public boolean hasFlash() {
		boolean hasFlash = false;
		// Before a session is active this reports false even on hardware that has a flash.
		if (cameraController != null && cameraController.isSessionActive()) {
			hasFlash = cameraController.getCharacteristics().get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
		}
		return hasFlash;
	}

	@Override
	public SbICamera.TorchState getTorchState() {
		// The torch state is read from the FLASH_STATE of the last matched frame, so it stays OFF
		// until a first frame arrives.
		if (lastCaptureResult != null) {
		    int flashState = lastCaptureResult.get(CaptureResult.FLASH_STATE);
		    if (flashState == CaptureResult.FLASH_STATE_FIRED) {
		        return TorchState.ON;
            }
        }
		return TorchState.OFF;
	}

	@Override
	public void setTorchState(TorchState torchState) {
	    // Any state other than ON turns the torch off.
	    flashControl.setFlash(torchState == TorchState.ON);
	}

	@Override
	public boolean supportsMacro() {
		boolean hasMacro = false;
		if (cameraController != null && cameraController.isSessionActive()) {
			final int[] afModes = cameraController.getCharacteristics().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			for (int afMode : afModes) {
				if (afMode == CameraCharacteristics.CONTROL_AF_MODE_MACRO) {
					hasMacro = true;
					break;
				}
			}
		}
		return hasMacro;
	}

	@Override
	public boolean setPreview(Preview preview) {
		this.preview = preview;
		// The preview view must be a TextureView; any other view type fails this cast.
		cameraController.setPreviewTexture((TextureView) preview.getView());
		return true;
	}

	@Override
	public void onPause() {

	}

	/**
	 * Bridges controller events into the SbICamera fields and the status and frame callbacks.
	 */
	final class ControllerListener implements CameraListener {
		@Override
		public void onError(int code, String msg) {
			reportStatus(code, msg);
		}

		@Override
        public void onSessionConfigured() {
		    // A default focus event is diffed against the stored focusEvent, so only settings that
		    // differ from it are written into the new session.
		    applyFocus(new SbFocusEvent());
        }

        @Override
		public void onPreviewSizeChosen(Resolution size) {
			// set resolution
            previewWidth = size.width;
			previewHeight = size.height;
			// Recognition parameters are rebuilt from each chosen size before status 0 is
			// reported.
			recognitionContext = CaptureHelper.toRecognitionParams(size);
			reportStatus(0, "");
		}

		@Override
		public void onProgress(CaptureRequest request) {

		}

		@Override
		public void onFrameMatched(Image image, TotalCaptureResult result) {
			// Stored before the frame is handed on, so getTorchState reflects this frame.
			lastCaptureResult = result;
			ImageMetadata metadata = CaptureHelper.buildMetadata(image, cameraController, result);
			frameHandler.onFrameCaptured(new CapturedImage(image), metadata);
		}

		@Override
		public void onCameraError(int error, String reason) {
			reportStatus(error, reason);
		}
	}


	/**
	 * OFF and INFINITY both disable autofocus; applyFocus also sets a lens distance for INFINITY.
	 * Any other mode throws.
	 */
	private int toAfMode(SbFocusEvent.FocusMode mode) {
		int afmode;
		switch(mode) {
		case OFF:
		case INFINITY: afmode = CameraMetadata.CONTROL_AF_MODE_OFF; break;
		case AUTO: afmode = CameraMetadata.CONTROL_AF_MODE_AUTO; break;
		case MACRO: afmode = CameraMetadata.CONTROL_AF_MODE_MACRO; break;
		case CONTINUOUS: afmode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE; break;
		default:
			throw new RuntimeException("Invalid focus mode.");
		}
		return afmode;
	}

	@Override
	public void setFocus(final SbFocusEvent event) {
		cameraController.post(new Runnable() {
			@Override
			public void run() {
				applyFocus(event);
			}
		});
	}

	/**
	 * Diffs the event against the last applied focusEvent: the AF mode is written only if it
	 * differs, the area only if its presence or value differs, and the preview is resumed only
	 * when one of them was written. A focus trigger fires regardless, and the event is stored last
	 * so the next call compares against it.
	 */
	private void applyFocus(SbFocusEvent event){
		boolean changed = false;
		if (event.focusMode != focusEvent.focusMode) {
			cameraController.setRequestParameter(CaptureRequest.CONTROL_AF_MODE, toAfMode(event.focusMode));
			if (event.focusMode == SbFocusEvent.FocusMode.INFINITY){
				// LENS_FOCUS_DISTANCE is in diopters, where 0 is infinity, so this small value
				// focuses very close to infinity.
				cameraController.setRequestParameter(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0001f);
			}
			changed = true;
		}

		// && binds tighter than ||, so areas are compared with equals only when both events have
		// one; going from no area to an area, or back, always counts as a change.
		if (event.hasArea() != focusEvent.hasArea() || event.hasArea() && !event.area.equals(focusEvent.area)) {
			applyFocusArea(event);
			changed = true;
		}

		if (changed) {
			cameraController.resumePreview();
		}

		// Triggering does not depend on whether anything changed, so repeating the same event with
		// triggerFocus set still refocuses.
		if (event.triggerFocus) {
			cameraController.triggerAutoFocus();
		}

		focusEvent = event;
	}

	private void applyFocusArea(SbFocusEvent event){
		// A maximum of 0 AF regions means the device cannot focus on an area, so the request is
		// left untouched.
		int mode = cameraController.getCharacteristics().get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
		if (mode <= 0) {
			Log.d("BelritraSDK", "Camera does not support focus on area.");
		} else if (!event.hasArea()) {
			Log.d("BelritraSDK", "Resetting focus area.");
			// A null region list clears any earlier focus area.
			cameraController.setRequestParameter(CaptureRequest.CONTROL_AF_REGIONS, null);
		} else {
			Log.d("BelritraSDK", "Setting auto focus region: " + event.area.toString());
			// Find the correct rectangle in the captured image to focus
			Rect captureBounds = cameraController.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			// Area fractions are scaled to the active array, whose coordinates AF regions use. With
			// a 4000x3000 array and left 0.25, width 0.5, the rectangle starts at x 1000 and is 2000 wide.
			float left = captureBounds.width() * event.area.getLeft();
			float top = captureBounds.height() * event.area.getTop();
			float width = captureBounds.width() * event.area.getWidth();
			float height = captureBounds.height() * event.area.getHeight();

			// The int casts truncate fractional pixels. Weight 1 is given to the single region.
			MeteringRectangle afRect = new MeteringRectangle((int) left, (int) top, (int) width, (int) height, 1);
			cameraController.setRequestParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] { afRect });
		}
	}

	@Override
	public void setZoomRatio(float zoom) {
		zoomControl.setZoom(zoom);
	}

	@Override
	public void setZoomLevel(int zoomLevelPercent) {
		zoomControl.setZoomLevel(zoomLevelPercent);
	}

	@Override
	public int getSensorOrientation() {
		return cameraController.getSensorOrientation();
	}

	@Override
	public boolean isFrontFacing() {
		return cameraController.isFrontFacing();
	}
}
