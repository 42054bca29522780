package com.valretix.android.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.valretix.lib.util.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Bitmap, cache-path and size-formatting helpers. Screen sizes are measured against a 480x800
 * portrait reference.
 */
public final class ImageUtils {

	// Reference screen size in portrait
	private static final int portraitWidth = 480, portraitHeight = 800;
	/**
	 * Set the size after the picture operation
	 *
	 * @param src
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
		// A null source gives null. A zero target width or height returns the source unscaled.
		if (src == null) return null;
		
		if (dstWidth == 0 || dstHeight == 0) return src;
		
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio can change: 200x100 to 400x50 uses
		// 2.0 and 0.5.
		matrix.postScale(((float) dstWidth) / srcWidth,
				((float) dstHeight) / srcHeight);
		Bitmap dstbmp = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
		if (src != dstbmp && !src.isRecycled()) {
			src.recycle();
		}
		return dstbmp;
	}
	/**
	 * Adjust the image size to screen according to the size of the screen
	 *
	 * @param src
	 * @return
	 */
	public static Bitmap fitBitmapToScreen(Context context, Bitmap src) {
		if (src == null)return null;
		
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		
		int[] screenSize = DisplayUtils.getScreenSize(context);
		// Uses one uniform scale, the smaller ratio against 480x800, whatever the orientation. A
		// 720x1280 screen gives min(1.5, 1.6) = 1.5, and a 1280x720 screen gives min(2.67, 0.9) =
		// 0.9.
		float widthRatio = screenSize[0] / (float) portraitWidth;
		float heightRatio = screenSize[1] / (float) portraitHeight;

		float curratio = widthRatio >= heightRatio ? heightRatio : widthRatio;
		
		Matrix matrix = new Matrix();
		matrix.postScale(curratio, curratio);
		Bitmap dstbmp = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight,
				matrix, true);
		if (src != null && src.isRecycled()) {
			src.recycle();
		}
		return dstbmp;
	}

	/**
	 * Image file decoding
	 *
	 * @param url
	 * @return
	 */
	private static Bitmap decodeBitmapFile(String url) {
		String file = cachePath(url);
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(file);
	}

	/**
	 * The name is String.hashCode in decimal and may be negative, such as "-1234". Different URLs
	 * with equal hash codes share one file.
	 */
	private static String hashOf(String url) {
		return url == null || "".equals(url) ? null : url.hashCode() + "";
	}


	public static String cachePath(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(AdConstants.picturesDir);
		// For an empty URL hashOf returns null, which StringBuilder appends as the text "null".
		builder.append(hashOf(url));
		return builder.toString();
	}

	/**
	 * Files cache folder
	 *
	 * @return
	 */
	public static String getCacheRoot() {
		return AdConstants.picturesDir;
	}

	/**
	 * Judging whether the cache exists
	 *
	 * @param url
	 * @return
	 */
	public static boolean cacheExists(String url) {
		// Empty URLs are rejected here before any path is built.
		if (url == null || "".equals(url)) {
			return false;
		}
		File file = new File(cachePath(url));
		return file.exists();
	}

	/**
	 * Check the file type
	 *
	 * @param url
	 * @return
	 */
	public static String detectFileType(String url) {
		String fileType = "";
		try (FileInputStream is = new FileInputStream(url)) {
			// Support gif,zip,rar,bmp,jpg,png,exe,midi
			// Only the first two bytes are read. Each is written as an unsigned decimal and the
			// two are joined, so bytes 1 and 23 give "123".
			byte[] b = new byte[2];
			String digits = "";
			// An empty file returns "" because read gives -1. A one-byte file leaves the second
			// byte at 0.
			if (is.read(b) != -1) {
				for (int i = 0; i < b.length; i++) {
					digits += Integer.toString(b[i] & 0xFF);
				}
				switch (Integer.parseInt(digits)) {
					case 7173:
						fileType = "gif";
						return fileType;
					case 8075:
						fileType = "zip";
						return fileType;
					case 8297:
						fileType = "rar";
						return fileType;
					case 6677:
						fileType = "bmp";
						return fileType;
					case 255216:
						fileType = "jpg";
						return fileType;
					case 7790:
						fileType = "exe";
						return fileType;
					case 7784:
						fileType = "midi";
						return fileType;
					case 13780:
						fileType = "png";
						return fileType;
					default:
						fileType = "unknown type: " + digits;
						return fileType;
				}
			}

		} catch (Exception e) {
			// Any exception, such as a missing file, ends up here.
			fileType = "unknown type";
			e.printStackTrace();
		}
		return fileType;
	}
	
	/**
	 * Format the byte size of the file
	 *
	 * @param size
	 *            (bytes)
	 * @return
	 */
	public static String formatSize(long size) {
		String str = "";
		// A negative size returns only the prefix, with no number.
		if (size < 0) {
			str = "\u5927\u5c0f\uff1a ";
		} else {
			if (size < 1024) { // size in bytes.
				str = "\u5927\u5c0f\uff1a " + size + "B";
			} else if (size < 1024 * 1024) { // KB.
				// Divides as float, then formatDecimal truncates: 1536 gives "1.5KB", and 1300
				// gives the prefix plus "1.26KB".
				str = formatDecimal(size / (float) 1024) + "KB";
			} else if (size < 1024 * 1024 * 1024) { // MB
				str = formatDecimal(size / (float) 1024 / (float) 1024) + "MB";
			} else { // GB.
				str = formatDecimal(size / (float) 1024 / (float) 1024
						/ (float) 1024)
						+ "GB";
			}
		}
		return str;
	}
	/**
	 * Float type dealing
	 *
	 * @param f
	 * @return
	 */
	private static String formatDecimal(float f) {
		// Keeps at most two decimals by cutting the string, not rounding. The prefix is added only
		// when a cut happens, so 1.5 stays "1.5".
		String str = String.valueOf(f);
		int index = str.indexOf(".");
		String sizeStrPre = "";
		if (-1 != index) {
			if ((str.length() - index) > 3) {
				sizeStrPre = "\u5927\u5c0f\uff1a ";
				str = str.substring(0, index + 3);
				str = sizeStrPre + str;
			}
		}
		return str;
	}
	/**
	 * Get the screen type
	 *
	 * @param context
	 * @return
	 */
	public static int getScreenType(Context context) {
		// Maps the DisplayUtils.getOrientation value: 1 stays 1, 2 becomes 0, and anything else
		// becomes 2.
		int orientation = DisplayUtils.getOrientation(context);
		return orientation == 1 ? 1 :
				(orientation == 2 ? 0 : 2);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		// The drawable needs a positive intrinsic size, because one without it reports -1 and
		// createBitmap then throws. Opaque drawables use RGB_565, and others use ARGB_8888 to keep
		// alpha.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Solve the closest deviation from 1 times the screen ratio scaling method,
	 * if the beyond screen range will be out of view and scale minimum
	 * @param defaultScreenRatio
	 * @return
	 */
	public static float scaleFactor(float defaultScreenRatio){
		//Real size of screen
		int[] realScreenSize = DisplayUtils.getScreenSize(AdPlugin.getInstance().getApplicationContext());
		// Multiplies the screen size by defaultScreenRatio and truncates it to whole pixels.
		int realWidth = (int) (realScreenSize[0] * defaultScreenRatio);
		int realHeight = (int) (realScreenSize[1] * defaultScreenRatio);

		//Design size
		int[] defaultScreenSize = ImageUtils.screenSize();

		float widthScaleFactor = (float) realWidth / defaultScreenSize[0];
		float heightScaleFactor = (float) realHeight / defaultScreenSize[1];

		// Picks whichever axis factor lies closer to 1. A 720x1280 portrait screen at ratio 1
		// gives 1.5 and 1.6, so 1.5 is chosen.
		float scaleFactor = Math.abs(widthScaleFactor - 1) < Math.abs(heightScaleFactor - 1) ? widthScaleFactor : heightScaleFactor;

		//After carrying out the true width of the zoom
		float realWidthAfterZoom =  defaultScreenSize[0] * scaleFactor;
		float realHeightAfterZoom =  defaultScreenSize[1] * scaleFactor;
		if(realWidthAfterZoom > realScreenSize[0] || realHeightAfterZoom > realScreenSize[1]){
			// Applies only when the scaled reference exceeds the real screen on either side. The
			// multiplier is the smaller of the two screen-to-scaled ratios, so both sides then fit.
			scaleFactor *= ((realScreenSize[0] / realWidthAfterZoom) < (realScreenSize[1] / realHeightAfterZoom) ? (realScreenSize[0] / realWidthAfterZoom) : (realScreenSize[1] / realHeightAfterZoom));
		}

		return scaleFactor;
	}

	/**
	 * Gets the size of the screen
	 * @return
	 */
	public static int[] screenSize(){
		int[] screenSize = new int[2];

		// Orientation 1 gives the 480x800 portrait reference, and any other value gives 800x480.
		if(DisplayUtils.getOrientation(AdPlugin.getInstance().getApplicationContext()) == 1){
			screenSize[0] = portraitWidth;
			screenSize[1] = portraitHeight;
		} else {
			screenSize[0] = portraitHeight;
			screenSize[1] = portraitWidth;
		}

		return screenSize;
	}
}
