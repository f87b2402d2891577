/*
 * Collects per-frame capture values through setters, and only the focus distance can be read back.
 * Unset fields keep their defaults: focus INACTIVE, zoom 1, false flags, a zero timestamp, and
 * null for the boxed values until their setters run.
 */
package com.belritra.base.camera.capturedImage;

/**
 * What the camera reported with a frame.
 */
public class ImageMetadata {

    public enum FocusState {
        INACTIVE, ACTIVE_SCAN, FOCUSED_LOCKED, NOT_FOCUSED_LOCKED, INFINITY
    }

    private FocusState focusState = FocusState.INACTIVE;
    private boolean autoFocusTriggered;
    /**
     * Boxed types let a value stay null when it is never set, unlike the primitive fields, which
     * always hold a number.
     */
    private Float aperture;
    private Float focusDistance;
    private String focusDistanceCalibration;
    private long timestamp;
    private Integer sensitivity;
    private Double exposureTime;
    private Double rollingShutterSkew;
    private boolean flashFired;
    /**
     * Starts at 1, the factor of a frame taken without zoom.
     */
    private float zoomFactor = 1f;

    public void setFocusState(FocusState focusState) {
        this.focusState = focusState;
    }

    public void setAutoFocusTriggered(boolean triggered) {
        this.autoFocusTriggered = triggered;
    }

    public void setAperture(Float aperture) {
        this.aperture = aperture;
    }

    public Float getFocusDistance() {
        return focusDistance;
    }

    public void setFocusDistance(Float focusDistance) {
        this.focusDistance = focusDistance;
    }

    public void setFocusDistanceCalibration(String calibration) {
        this.focusDistanceCalibration = calibration;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setExposureTime(Double exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setRollingShutterSkew(Double skew) {
        this.rollingShutterSkew = skew;
    }

    public void setFlashFired(boolean flashFired) {
        this.flashFired = flashFired;
    }

    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }
}
