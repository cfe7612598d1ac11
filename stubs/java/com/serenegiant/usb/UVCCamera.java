/*
 * Stand-in for the UVC camera library (com.serenegiant.usb), which no registry serves: only the members the app
 * calls (USBCameraManager). Opens on a USBMonitor.UsbControlBlock of an opened device. Without the vendor's native
 * UVC driver there is no video from the device itself: once previewing, this camera delivers a plain pattern
 * (eight vertical colour bars) at the set preview size, as NV21 (USBCameraManager asks for NV21, as the YUYV size
 * it picks is always offered), to the IFrameCallback on its own thread, about 30 frames a second. The preview
 * texture is ignored.
 */
package com.serenegiant.usb;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UVCCamera {
    private static final String TAG = "UVCCamera";

    /** Frame formats of setPreviewSize and getSupportedSizeList. */
    private static final int FRAME_FORMAT_YUYV = 0;
    private static final int FRAME_FORMAT_MJPEG = 1;

    private static final int FRAME_INTERVAL_MS = 33;
    private static final int[][] SIZES = {
            {160, 120}, {320, 240}, {640, 480}, {800, 600}, {1280, 720}, {1920, 1080}
    };
    /** Bar colours, left to right, as R, G, B. */
    private static final int[][] BARS = {
            {255, 255, 255}, {255, 255, 0}, {0, 255, 255}, {0, 255, 0},
            {255, 0, 255}, {255, 0, 0}, {0, 0, 255}, {0, 0, 0}
    };

    private USBMonitor.UsbControlBlock ctrlBlock;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private IFrameCallback frameCallback;
    private Thread previewThread;
    private volatile boolean previewing = false;

    public UVCCamera() {
    }

    /** Throws when the control block's device is not open. */
    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null || !ctrlBlock.isOpen()) {
            throw new IllegalStateException("USB device is not open");
        }
        this.ctrlBlock = ctrlBlock;
    }

    /** The device, or null when the camera is not open. */
    public synchronized UsbDevice getDevice() {
        return ctrlBlock != null ? ctrlBlock.getDevice() : null;
    }

    /** The sizes offered for frame format 0 (YUYV) or 1 (MJPEG); empty for other formats or a closed camera. */
    public synchronized List<Size> getSupportedSizeList(int frameFormat) {
        List<Size> list = new ArrayList<>();
        if (ctrlBlock == null || (frameFormat != FRAME_FORMAT_YUYV && frameFormat != FRAME_FORMAT_MJPEG)) return list;
        for (int[] size : SIZES) list.add(new Size(size[0], size[1]));
        return list;
    }

    /**
     * The size equal to width x height if offered, else the one nearest to it (smallest sum of the width and height
     * differences). Null when sizes is null or empty.
     */
    public Size getBestSizeMatch(List<Size> sizes, int width, int height) {
        if (sizes == null) return null;
        Size best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Size size : sizes) {
            int distance = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (distance < bestDistance) {
                best = size;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Throws IllegalArgumentException for a size the camera does not offer in that frame format. */
    public synchronized void setPreviewSize(int width, int height, int frameFormat) {
        if (ctrlBlock == null) throw new IllegalStateException("camera is not open");
        if (!getSupportedSizeList(frameFormat).contains(new Size(width, height))) {
            throw new IllegalArgumentException("unsupported preview size " + width + "x" + height
                    + " for frame format " + frameFormat);
        }
        previewWidth = width;
        previewHeight = height;
    }

    public void setPreviewTexture(SurfaceTexture texture) {
    }

    /** Frames are NV21 whatever pixelFormat says (USBCameraManager always passes 4, NV21). */
    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        this.frameCallback = callback;
    }

    public synchronized void startPreview() {
        if (ctrlBlock == null) throw new IllegalStateException("camera is not open");
        if (previewThread != null) return;
        final byte[] frame = colourBarsNV21(previewWidth, previewHeight);
        previewing = true;
        previewThread = new Thread(() -> deliverFrames(frame), TAG);
        previewThread.start();
    }

    public void stopPreview() {
        Thread thread;
        synchronized (this) {
            previewing = false;
            thread = previewThread;
            previewThread = null;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops the preview and closes the camera; the control block stays the monitor's. */
    public void destroy() {
        stopPreview();
        synchronized (this) {
            frameCallback = null;
            ctrlBlock = null;
        }
    }

    private void deliverFrames(byte[] frame) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(frame.length);
        long next = System.currentTimeMillis();
        while (previewing) {
            IFrameCallback callback;
            synchronized (this) {
                callback = frameCallback;
            }
            if (callback != null) {
                buffer.clear();
                buffer.put(frame);
                buffer.flip();
                try {
                    callback.onFrame(buffer);
                } catch (Throwable t) {
                    Log.w(TAG, "frame callback failed: " + t);
                }
            }
            next += FRAME_INTERVAL_MS;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            } else {
                next = System.currentTimeMillis();
            }
        }
    }

    private static int[] barColour(int x, int width) {
        return BARS[Math.min(BARS.length - 1, x * BARS.length / width)];
    }

    /** BT.601 studio-swing YUV of an RGB colour. */
    private static int[] toYUV(int[] rgb) {
        int r = rgb[0], g = rgb[1], b = rgb[2];
        int y = 16 + ((66 * r + 129 * g + 25 * b + 128) >> 8);
        int u = 128 + ((-38 * r - 74 * g + 112 * b + 128) >> 8);
        int v = 128 + ((112 * r - 94 * g - 18 * b + 128) >> 8);
        return new int[]{y, u, v};
    }

    private static byte[] colourBarsNV21(int width, int height) {
        byte[] frame = new byte[width * height + 2 * ((width / 2) * (height / 2))];
        int chromaStart = width * height;
        for (int x = 0; x < width; x++) {
            int[] yuv = toYUV(barColour(x, width));
            for (int y = 0; y < height; y++) frame[y * width + x] = (byte) yuv[0];
            if ((x & 1) == 0 && x + 1 < width) {
                // NV21: one V, U pair for each 2x2 block, V first.
                for (int row = 0; row < height / 2; row++) {
                    frame[chromaStart + row * width + x] = (byte) yuv[2];
                    frame[chromaStart + row * width + x + 1] = (byte) yuv[1];
                }
            }
        }
        return frame;
    }
}
