package com.p2p.microtransmit.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.TypedValue;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

	private static final String TAG = "Util";

	/** Name of the installed apk in the share folders; the share pages link to it. */
	public static final String SHARE_APK_NAME = "MicroTransmit.apk";

	/** Side of the QR code bitmap in pixels. */
	private static final int QR_SIZE = 400;

	/**
	 * Makes sure the folder <external storage>/weichuan exists.
	 *
	 * @return true when the folder exists
	 */
	public static boolean creatFolder() {
		File folder = new File(KeyConstants.STORAGE_LOCATION_SDCARD);
		return folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * Copies the share pages (assets httpfiles/ and httpfiles_en/) to <external
	 * storage>/weichuan/httpfiles/ and httpfiles_en/, and puts the installed apk into both as
	 * SHARE_APK_NAME. The pages are always copied; the apk only when the copy there differs in
	 * size.
	 */
	public static void copyAssets(Context context) {
		String[] folders = { "httpfiles", "httpfiles_en" };
		AssetManager assets = context.getAssets();
		File apk = new File(context.getApplicationInfo().sourceDir);
		for (String folder : folders) {
			File targetDir = new File(KeyConstants.STORAGE_LOCATION_SDCARD, folder);
			if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
				Log.e(TAG, "copyAssets: cannot create " + targetDir);
				return;
			}
			try {
				String[] names = assets.list(folder);
				if (names != null) {
					for (String name : names) {
						InputStream in = assets.open(folder + "/" + name);
						try {
							copy(in, new File(targetDir, name));
						} finally {
							in.close();
						}
					}
				}
				File target = new File(targetDir, SHARE_APK_NAME);
				if (apk.isFile() && target.length() != apk.length()) {
					InputStream in = new FileInputStream(apk);
					try {
						copy(in, target);
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "copyAssets: " + e.getMessage());
			}
		}
	}

	private static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * @return a black on white QR code of the text, or null when it cannot be encoded
	 */
	public static Bitmap createQRBitmap(String text) {
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		} catch (WriterException e) {
			Log.e(TAG, "createQRBitmap: " + e.getMessage());
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Adds brightness to the red, green and blue of the image: -80 dims it, 0 restores it.
	 */
	public static void changeLight(ImageView imageView, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness,
				0, 0, 0, 1, 0 });
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * @return dp in pixels for the screen of the context
	 */
	public static int dp2Px(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
