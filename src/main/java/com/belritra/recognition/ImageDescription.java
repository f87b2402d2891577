/*
 * Describes a frame's memory for the recogniser through setters only: width and height, a layout
 * code such as LAYOUT_YUV, the row stride and start offset of two planes, and the total byte size.
 * Every field starts at zero, so one that is never set reads as zero.
 */
package com.belritra.recognition;

/**
 * The memory layout of a camera frame: size, plane layout, row strides and plane offsets.
 */
public class ImageDescription extends RecognitionParams {

    public static final int LAYOUT_YUV = 1;

    private int width;
    private int height;
    private int layout;
    private int firstPlaneRowBytes;
    private int firstPlaneOffset;
    private int secondPlaneRowBytes;
    private int secondPlaneOffset;
    private int memorySize;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setFirstPlaneRowBytes(int rowBytes) {
        this.firstPlaneRowBytes = rowBytes;
    }

    public void setFirstPlaneOffset(int offset) {
        this.firstPlaneOffset = offset;
    }

    public void setSecondPlaneRowBytes(int rowBytes) {
        this.secondPlaneRowBytes = rowBytes;
    }

    public void setSecondPlaneOffset(int offset) {
        this.secondPlaneOffset = offset;
    }

    public void setMemorySize(int memorySize) {
        this.memorySize = memorySize;
    }
}
