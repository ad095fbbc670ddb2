/*
 * Singleton that decodes image bytes into a bitmap downsampled toward the screen size and then
 * rotated. decodePicture stores the bytes, context and rotation in fields before anything else,
 * because readPictureInfo and readDisplaySize read those fields; computeSampleSize ignores its map
 * arguments and repeats both reads itself. The chosen sample size stays in a field for
 * getSampleSize, which holds a value only after a decode.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

public class PictureDecoder {

	private static PictureDecoder instance;
	@SuppressWarnings("unused")
	private String photoPath;
	private byte[] pictureData;
	private Integer sampleSize;

	private Integer rotation;
	private Context context;

	private PictureDecoder(){
		//Hidden constructor
	}

	/**
	 * Picks a power of two, matching the picture's long side with the display height and its short
	 * side with the display width. For a 4000x3000 picture on a 1080x1920 display the else branch
	 * applies with halves 1500 and 2000; 1500 > 1080 doubles the factor to 2, then 750 and 1000
	 * fit, so 2 is returned.
	 */
	private int computeSampleSize(HashMap<String, String> info, HashMap<String, Integer> size) {

		HashMap<String, String> pictureInfo = readPictureInfo();
		int height = Integer.parseInt(pictureInfo.get("pictureHeight"));
		int width = Integer.parseInt(pictureInfo.get("pictureWidth"));
		@SuppressWarnings("unused")
		String type = pictureInfo.get("pictureType");

		HashMap<String, Integer> displaySize = readDisplaySize();
		int screenHeight = displaySize.get("displayHeight");
		int screenWidth = displaySize.get("displayWidth");

		int inSampleSize = 1;

		if (height > width) {
			if (height > screenHeight || width > screenWidth) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				while ((halfHeight / inSampleSize) > screenHeight || (halfWidth / inSampleSize) > screenWidth) {
					inSampleSize *= 2;
				}

				return inSampleSize;
			}
		} else {
			if (height > screenWidth || width > screenHeight) {
				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				while ((halfHeight / inSampleSize) > screenWidth || (halfWidth / inSampleSize) > screenHeight) {
					inSampleSize *= 2;
				}

				return inSampleSize;
			}
		}

		return inSampleSize;
	}

	/**
	 * A zero angle or a null bitmap comes back unchanged; otherwise a new filtered bitmap is built
	 * through a rotation matrix, with width and height swapped for quarter turns.
	 */
	private Bitmap rotateBitmap(int rotationAngle, Bitmap image) {
		if (rotationAngle != 0) {
			if(image!=null){
				Matrix m = new Matrix();
				m.postRotate(rotationAngle);
				Bitmap result = null;
				result = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
						image.getHeight(), m, true);
				return result;
			}else{
				return image;
			}
		} else {
			return image;
		}

	}

	/**
	 * This method reads the display size and holds it in a Map (with height
	 * and width)
	 *
	 * @return a map of display height and width
	 */
	private HashMap<String, Integer> readDisplaySize() {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;

		HashMap<String, Integer> result = new HashMap<String, Integer>();
		result.put("displayHeight", screenHeight);
		result.put("displayWidth", screenWidth);

		return result;
	}

	/**
	 * This method extracts information (height, width, type) about the
	 * captured picture
	 *
	 * @return a map of picture height, width and type
	 */
	private HashMap<String, String> readPictureInfo() {
		// Decoding only the bounds reads the header without allocating pixels. Undecodable bytes
		// give sizes of -1, which leaves the sample size at 1 and makes decodePicture return null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length,
				options);
		int photoHeight = options.outHeight;
		int photoWidth = options.outWidth;
		String imageType = options.outMimeType;

		HashMap<String, String> result = new HashMap<String, String>();
		result.put("pictureHeight", "" + photoHeight);
		result.put("pictureWidth", "" + photoWidth);
		result.put("pictureType", imageType);

		return result;
	}

	/**
	 * Returns the singleton instance of the PictureDecoder class
	 *
	 * @return the PictureDecoder instance
	 */
	public static PictureDecoder getInstance() {
		if (instance == null) {
			instance = new PictureDecoder();
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Decodes an image and scale it to reduce memory consumption
	 *
	 * @return created bitmap or null if it could not be decoded
	 */
	public Bitmap decodePicture(Context context, byte[] data, Integer rotation){

		this.photoPath = photoPath;
		pictureData = data;
		this.context = context;
		this.rotation = rotation;
		
		//Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		HashMap<String, String> pictureInfo = readPictureInfo();
		HashMap<String, Integer> displaySize = readDisplaySize();
		sampleSize = computeSampleSize(pictureInfo, displaySize);
		// A sample size of 2 keeps every second pixel in each direction, so the 4000x3000 example
		// decodes to 2000x1500.
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;

		return rotateBitmap(this.rotation, BitmapFactory.decodeByteArray(data, 0, data.length, options));
	}
	
	public int getSampleSize() {
		return sampleSize;
	}
}
