package com.veldania.ui.help;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws contents as a square black-on-white barcode of about dimension pixels.
 */
public class QRCodeEncoder {
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private int dimension;
	private String contents;
	private BarcodeFormat format;

	public QRCodeEncoder(int dimension, String contents, BarcodeFormat format) {
		this.dimension = dimension;
		this.contents = contents;
		this.format = format;
	}

	/**
	 * Returns null when there is nothing to encode; callers then keep their previous image.
	 */
	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null || contents.length() == 0) {
			return null;
		}
		// The matrix is never smaller than the code itself, whatever dimension asks for.
		BitMatrix result = new MultiFormatWriter().encode(contents, format,
				dimension, dimension);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
