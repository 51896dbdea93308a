/*
 * Wraps a platform DngCreator built from the Camera2 objects held inside an SCameraCharacteristics
 * and an SCaptureResult, and forwards each setter and write call to it. Setters return this, so
 * metadata can be chained before a write method emits the DNG; close, also reached from finalize,
 * releases the platform creator.
 */
package com.samsung.android.sdk.camera;

import android.graphics.Bitmap;
import android.hardware.camera2.DngCreator;
import android.location.Location;
import android.media.Image;
import android.util.Log;
import android.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A wrapper of {@code android.hardware.camera2.DngCreator}.
 *
 * @deprecated Use the class {@code android.hardware.camera2.DngCreator} instead.
 */
@Deprecated
public final class SDngCreator implements AutoCloseable {

	public static final int MAX_THUMBNAIL_DIMENSION = 256;

	private final DngCreator dngCreator;

	public SDngCreator(SCameraCharacteristics characteristics, SCaptureResult result) {
		// Both wrappers are dereferenced for their inner Camera2 objects, so a null here would
		// otherwise fail with a less clear exception.
		if (characteristics == null ||  result == null) {
			throw new IllegalArgumentException("Null argument to SDngCreator constructor");
		}
		try {
			dngCreator = new DngCreator(characteristics.characteristics, result.result);
		} catch (Exception e) {
			// The failure is logged and the same exception is rethrown, so no half-built wrapper
			// is returned.
			Log.wtf("Fail to create SDngCreator.", e);
			throw e;
		}
	}

	public SDngCreator setOrientation(int orientation) {
		dngCreator.setOrientation(orientation);
		return this;
	}

	public SDngCreator setThumbnail(Bitmap pixels) {
		dngCreator.setThumbnail(pixels);
		return this;
	}

	public SDngCreator setThumbnail(Image pixels) {
		dngCreator.setThumbnail(pixels);
		return this;
	}

	public SDngCreator setLocation(Location location) {
		dngCreator.setLocation(location);
		return this;
	}

	public SDngCreator setDescription(String description) {
		dngCreator.setDescription(description);
		return this;
	}

	public void writeInputStream(OutputStream dngOutput, Size size, InputStream pixels, long offset) throws IOException {
		dngCreator.writeInputStream(dngOutput, size, pixels, offset);
	}

	public void writeByteBuffer(OutputStream dngOutput, Size size, ByteBuffer pixels, long offset) throws IOException {
		dngCreator.writeByteBuffer(dngOutput, size, pixels, offset);
	}

	public void writeImage(OutputStream dngOutput, Image pixels) throws IOException {
		dngCreator.writeImage(dngOutput, pixels);
	}

	@Override
	public void close() {
		// finalize can run on an instance whose constructor threw, leaving this field null.
		if (dngCreator != null) {
			dngCreator.close();
		}
	}

	@Override protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			// The finally block makes the superclass finalizer run even if close throws.
			super.finalize();
		}
	}

}
