/*
 * Static helpers shared across screens: a global 0.5-second click throttle, keyboard hiding, and a
 * photo chain where a picked image is copied into a file, decoded (optionally downsampled to a
 * view's width), turned upright by its EXIF orientation and written back as JPEG. Each image step
 * returns null or does nothing on null input, so the steps can be chained without checks. The only
 * state is the last accepted click time, which every caller shares.
 */
package com.calrefen.pinhuo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

/**
 * 公用方法：防连点、收起键盘、图片文件的读写与旋转、SD卡检查
 */
public class CommonUtils {

	/**
	 * Updated only when a click is accepted, so a burst of rapid taps is measured from the first
	 * accepted tap, not the latest one.
	 */
	private static long lastClickTime;

	/** 距上次点击不到0.5秒时返回 true（连点） */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		// A zero or negative gap counts as a new click, not a repeat. For example, clicks at 1000
		// ms and 1300 ms give a gap of 300, so this returns true and lastClickTime stays 1000.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 收起软键盘 */
	public static void hideSoftKeyboard(Activity activity) {
		View v = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 读取图片文件，文件不存在或解不开时返回 null；给了已量好尺寸的 iv 时按它的宽度缩小采样
	 */
	public static Bitmap getDrawable(String path, ImageView iv) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A width of 0 means the view is not laid out yet, so the image is decoded at full size.
		if (iv != null && iv.getWidth() > 0) {
			opts.inJustDecodeBounds = true;
			// This bounds-only pass fills outWidth without allocating pixels.
			BitmapFactory.decodeFile(path, opts);
			// Integer ratio, never below 1. For example, a 3000 px wide image for a 720 px view
			// gives 4, and an image narrower than the view gives 0, which is raised to 1.
			opts.inSampleSize = Math.max(1, opts.outWidth / iv.getWidth());
			opts.inJustDecodeBounds = false;
		}
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 按照片文件的EXIF方向把图片转正 */
	public static Bitmap RotateImg(String path, Bitmap bm) {
		if (bm == null) {
			return null;
		}
		int degree = 0;
		try {
			// Only the three pure rotations are handled; any other orientation, or an unreadable
			// file, keeps degree at 0 and returns bm unchanged.
			switch (new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bm;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Builds a new, filtered, rotated bitmap; bm is not recycled here.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/** 把图片写入文件（JPEG） */
	public static void OutPutImage(File file, Bitmap bm) {
		if (bm == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps the most detail; an existing file is overwritten.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相册交回的是图片的地址（没有写入 EXTRA_OUTPUT 的文件）时，把图片原样复制到 file；
	 * 复制不成则删掉 file，免得读到、传上旧图
	 */
	public static void copyPicked(Context context, Intent data, File file) {
		// With no URI, file is left untouched, for example a camera picture already written there.
		if (data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(data.getData());
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			file.delete();
		}
	}

	/** SD卡是否已挂载 */
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
