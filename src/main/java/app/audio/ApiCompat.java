/*
 * Gathers one-call static wrappers around newer Android APIs (ImageReader.Builder setup, SyncFence
 * waiting, handwriting control, typed Intent extras) and a set of registerResource overloads that
 * hand each opaque bridge type to a Cleaner. The class holds no state. Callers build an
 * ImageReader.Builder with createImageReaderBuilder, then apply the format, image count and usage
 * to it one call at a time.
 */
package app.audio;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.hardware.usb.UsbDevice;
import android.media.ImageReader;
import android.view.View;

import bridge.CleanupAction;
import bridge.OpaqueBuffer;
import bridge.OpaqueDecoder;
import bridge.OpaqueDevice;
import bridge.OpaqueMixer;
import bridge.OpaquePlayer;
import bridge.OpaqueQueue;
import bridge.OpaqueSession;
import bridge.OpaqueStream;
import bridge.OpaqueTimer;
import bridge.OpaqueWriter;

import java.lang.ref.Cleaner;

public abstract class ApiCompat {
    public static void applyImageFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void applyMaxImages(ImageReader.Builder builder) {
        builder.setMaxImages(7);
    }

    public static void applyUsage(ImageReader.Builder builder) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    /**
     * Blocks the calling thread with no timeout until the fence signals, so calling it on the main
     * thread can stall the UI.
     */
    public static void awaitFence(SyncFence syncFence) {
        syncFence.awaitForever();
    }

    public static ImageReader.Builder createImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void disableHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    /**
     * Uses the class-typed getParcelableExtra under the key "device"; the result is null when the
     * intent has no such extra.
     */
    public static Object getUsbDeviceExtra(Intent intent) {
        return intent.getParcelableExtra("device", UsbDevice.class);
    }

    public static void noop() {}

    /**
     * Each overload passes its pair to Cleaner.register and drops the returned Cleanable, so the
     * action runs only once the resource becomes phantom reachable. An action that holds a
     * reference to its own resource keeps it reachable, and then the action never runs.
     */
    public static void registerResource(Cleaner cleaner, OpaqueSession resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueDecoder resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueDevice resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueStream resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaquePlayer resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueBuffer resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueMixer resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueQueue resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueTimer resource, CleanupAction action) {
        cleaner.register(resource, action);
    }

    public static void registerResource(Cleaner cleaner, OpaqueWriter resource, CleanupAction action) {
        cleaner.register(resource, action);
    }
}
