/*
 * Decodes pictures in two passes to keep memory use down: the bounds are read first, a sample size
 * is chosen, and then the pixels are decoded. compressImage then scales a bitmap and re-encodes it
 * to a file.
 */
package com.pd.jlm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes pictures from files at a reduced size and writes compressed JPEG copies for upload.
 */
public class ImageUtil {

	/**
	 * Decodes a picture, sampled down by a power of two while its shorter side stays at least
	 * minSideLength (-1 leaves it whole); the callers pass -1 for maxNumOfPixels, no limit.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap tryGetBitmap(String imgFile, int minSideLength, int maxNumOfPixels) {
		if (imgFile == null || imgFile.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds only the size is read and no pixel memory is allocated; a
			// zero or negative size means the decoder could not read the file.
			BitmapFactory.decodeFile(imgFile, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			opts.inSampleSize = computeSampleSize(opts.outWidth, opts.outHeight, minSideLength);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(imgFile, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int computeSampleSize(int width, int height, int minSideLength) {
		int sample = 1;
		if (minSideLength != -1) {
			int minSide = Math.min(width, height);
			// Doubles while the halved shorter side still reaches minSideLength: 4000x3000 with
			// 720 goes to 2, then to 4 (750), and stops before 8 (375), so the decode is 1000x750.
			while (minSide / (sample * 2) >= minSideLength) {
				sample *= 2;
			}
		}
		return sample;
	}

	/**
	 * Writes the bitmap to outPath as JPEG, scaled so its longer side is at most maxSide, at the
	 * highest quality (in steps of 10) that keeps the file within maxKB kilobytes.
	 */
	public static void compressImage(Bitmap image, long maxSide, String outPath, int maxKB) {
		if (image == null) {
			return;
		}
		Bitmap bitmap = image;
		int longer = Math.max(image.getWidth(), image.getHeight());
		if (longer > maxSide) {
			float scale = (float) maxSide / longer;
			// Both sides get the same factor and at least 1 px: 4000x3000 with maxSide 1280
			// becomes 1280x960.
			bitmap = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The size is compared in whole kilobytes, so up to 1023 bytes over maxKB still pass. At
		// quality 10 the loop stops and writes the result even if it is still over maxKB.
		while (baos.size() / 1024 > maxKB && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File file = new File(outPath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.flush();
		} catch (IOException e) {
			// Write failures are only printed, and the method returns normally either way.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes a picture file at 1/inSampleSize of its size; null when it cannot be decoded.
	 */
	public static Bitmap loadImageFromSDCardByPath(String path, int inSampleSize) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The decoder reduces each side by this factor; 1 keeps the full size.
			opts.inSampleSize = inSampleSize;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
