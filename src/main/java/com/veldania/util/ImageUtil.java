package com.veldania.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按像素上限缩小解码图片
 */
public class ImageUtil {

	/**
	 * Decodes the file with a sample size that keeps width*height at or below maxNumOfPixels.
	 * Returns null when the file is missing or not an image.
	 */
	public static Bitmap getSmallBitmap(String path, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getSmallBitmap(Resources res, int resId, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = computeSampleSize(options, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Smallest power of two whose sampled size fits; 1 when the bounds are unknown.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int maxNumOfPixels) {
		long pixels = (long) options.outWidth * options.outHeight;
		int sampleSize = 1;
		while (options.outWidth > 0 && options.outHeight > 0
				&& pixels / ((long) sampleSize * sampleSize) > maxNumOfPixels) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
