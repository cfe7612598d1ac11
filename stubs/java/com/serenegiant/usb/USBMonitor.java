/*
 * Stand-in for the UVC camera library (com.serenegiant.usb), which no registry serves: only the members the app
 * calls (USBCameraManager). Watches the USB devices the platform's UsbManager lists: register() reports each
 * attached device with onAttach, on a worker thread, and keeps watching (a check every second) for devices that
 * come and go; a device that goes away is reported with onDisconnect (when it was opened) and onDettach.
 * requestPermission() opens the device when the app holds the permission, else asks the platform for it; an open
 * device is reported with onConnect, a refusal or a device that cannot be opened with onCancel. All listener calls
 * come from the monitor's worker thread.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class USBMonitor {
    private static final String TAG = "USBMonitor";
    private static final long CHECK_INTERVAL_MS = 1000;

    public interface OnDeviceConnectListener {
        /** A device was plugged in (or was already there when the monitor was registered). */
        void onAttach(UsbDevice device);

        /** A device was unplugged. */
        void onDettach(UsbDevice device);

        /** The device is open; createNew is false when it was already open before. */
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        /** An open device was unplugged; its control block is closed after this returns. */
        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        /** The permission was refused, or the device could not be opened. */
        void onCancel(UsbDevice device);
    }

    /** An opened USB device: the device and the platform connection to it. */
    public static final class UsbControlBlock {
        private final UsbDevice device;
        private UsbDeviceConnection connection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            this.device = device;
            this.connection = connection;
        }

        public UsbDevice getDevice() {
            return device;
        }

        synchronized boolean isOpen() {
            return connection != null;
        }

        synchronized void close() {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }

    private final Context context;
    private final OnDeviceConnectListener listener;
    private final UsbManager usbManager;
    private final String permissionAction;
    /** Attached devices by device name. */
    private final Map<String, UsbDevice> attached = new HashMap<>();
    /** Opened devices by device name. */
    private final Map<String, UsbControlBlock> opened = new HashMap<>();
    /** The worker thread: every check and every listener call runs here, one at a time. */
    private ScheduledExecutorService worker;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (permissionAction.equals(action)) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                final boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (device == null) return;
                post(() -> {
                    if (granted) openAndConnect(device);
                    else listener.onCancel(device);
                });
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        if (listener == null) throw new IllegalArgumentException("OnDeviceConnectListener should not null.");
        this.context = context;
        this.listener = listener;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.permissionAction = context.getPackageName() + ".USB_PERMISSION";
    }

    /** Starts watching: every device already attached is reported with onAttach. */
    public synchronized void register() {
        if (registered) return;
        registered = true;
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        });
        IntentFilter filter = new IntentFilter(permissionAction);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // A failing check must not end the schedule, which stops at the first exception.
        worker.scheduleWithFixedDelay(() -> {
            try {
                checkDevices();
            } catch (RuntimeException e) {
                Log.w(TAG, "device check failed: " + e);
            }
        }, 0, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the device (onConnect) when the app may use it; otherwise asks the platform, whose answer arrives as a
     * broadcast and ends in onConnect or onCancel.
     */
    public void requestPermission(final UsbDevice device) {
        if (device == null) return;
        post(() -> {
            if (usbManager != null && usbManager.hasPermission(device)) {
                openAndConnect(device);
                return;
            }
            try {
                Intent intent = new Intent(permissionAction).setPackage(context.getPackageName());
                int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
            } catch (Exception e) {
                Log.w(TAG, "permission request failed: " + e);
                listener.onCancel(device);
            }
        });
    }

    private void post(Runnable r) {
        ScheduledExecutorService w;
        synchronized (this) {
            w = worker;
        }
        if (w != null) w.execute(r);
        else r.run();
    }

    /** Runs on the worker thread. */
    private void openAndConnect(UsbDevice device) {
        UsbControlBlock block = opened.get(device.getDeviceName());
        boolean createNew = block == null;
        if (createNew) {
            UsbDeviceConnection connection = null;
            try {
                connection = usbManager.openDevice(device);
            } catch (Exception e) {
                Log.w(TAG, "cannot open " + device.getDeviceName() + ": " + e);
            }
            if (connection == null) {
                listener.onCancel(device);
                return;
            }
            block = new UsbControlBlock(device, connection);
            opened.put(device.getDeviceName(), block);
        }
        listener.onConnect(device, block, createNew);
    }

    /** Runs on the worker thread: reports the devices that came and went since the last check. */
    private void checkDevices() {
        Map<String, UsbDevice> now;
        try {
            now = usbManager != null ? usbManager.getDeviceList() : null;
        } catch (Exception e) {
            Log.w(TAG, "cannot list USB devices: " + e);
            return;
        }
        if (now == null) now = new HashMap<>();
        for (Map.Entry<String, UsbDevice> entry : now.entrySet()) {
            if (!attached.containsKey(entry.getKey())) {
                attached.put(entry.getKey(), entry.getValue());
                listener.onAttach(entry.getValue());
            }
        }
        for (String name : new HashMap<>(attached).keySet()) {
            if (!now.containsKey(name)) {
                UsbDevice device = attached.remove(name);
                UsbControlBlock block = opened.remove(name);
                if (block != null) {
                    listener.onDisconnect(device, block);
                    block.close();
                }
                listener.onDettach(device);
            }
        }
    }
}
