package com.p2p.microtransmit.ui.bitmapprocess;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java. Two box passes of half the radius, each run across the rows and
 * then down the columns, give a triangle-shaped kernel that reaches about radius pixels. The
 * source bitmap is only read; the result is a new ARGB_8888 bitmap of the same size.
 */
public class JavaBlurProcess {

	public Bitmap blur(Bitmap original, float radius) {
		int width = original.getWidth();
		int height = original.getHeight();
		int[] pixels = new int[width * height];
		int[] temp = new int[width * height];
		original.getPixels(pixels, 0, width, 0, 0, width, height);

		// For example, radius 80 gives two passes with a box radius of 40.
		int boxRadius = Math.max(1, Math.round(radius / 2));
		for (int pass = 0; pass < 2; pass++) {
			for (int y = 0; y < height; y++) {
				blurLine(pixels, temp, y * width, 1, width, boxRadius);
			}
			for (int x = 0; x < width; x++) {
				blurLine(temp, pixels, x, width, height, boxRadius);
			}
		}

		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * Averages each pixel of one row or column over the 2 * radius + 1 pixels around it, keeping a
	 * running sum per channel. Pixels past either end repeat the end pixel.
	 */
	private static void blurLine(int[] src, int[] dst, int start, int step, int length, int radius) {
		int window = 2 * radius + 1;
		long sumA = 0, sumR = 0, sumG = 0, sumB = 0;
		for (int i = -radius; i <= radius; i++) {
			int pixel = src[start + clamp(i, length) * step];
			sumA += pixel >>> 24;
			sumR += (pixel >> 16) & 0xff;
			sumG += (pixel >> 8) & 0xff;
			sumB += pixel & 0xff;
		}
		for (int i = 0; i < length; i++) {
			dst[start + i * step] = (int) ((sumA / window) << 24 | (sumR / window) << 16 | (sumG / window) << 8 | (sumB / window));
			int out = src[start + clamp(i - radius, length) * step];
			int in = src[start + clamp(i + radius + 1, length) * step];
			sumA += (in >>> 24) - (out >>> 24);
			sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sumB += (in & 0xff) - (out & 0xff);
		}
	}

	private static int clamp(int index, int length) {
		if (index < 0) {
			return 0;
		}
		if (index >= length) {
			return length - 1;
		}
		return index;
	}
}
