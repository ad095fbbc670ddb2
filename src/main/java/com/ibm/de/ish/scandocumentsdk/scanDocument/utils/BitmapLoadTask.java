/*
 * Builds a preview bitmap off the UI thread: doInBackground delegates to loadBitmap, and
 * onPostExecute hands the result to showBitmap.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ibm.de.ish.scandocumentsdk.SdkConfig;
import com.ibm.de.ish.scandocumentsdk.scanDocument.PictureHolder;
import com.ibm.ish.imaging.ImageProcessor;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * Above level 2 it blends the back picture with the thumbnail, otherwise it encodes the front
	 * picture.
	 */
	protected Bitmap loadBitmap(Void... args) {
		
		byte[] raw = null;
		if (SdkConfig.getLevel() > 2){
			raw = ImageProcessor.blendToBytes(PictureHolder.getBackPicture(), PictureHolder.getThumbnail());
		} else {
			raw = ImageProcessor.encodeBitmap(PictureHolder.getFrontPicture());
		}

		return BitmapFactory.decodeByteArray(raw, 0, raw.length);
	}
	
	/**
	 * Calls AsyncTask's own onPostExecute, not this class's override, so it does not loop back
	 * into itself.
	 */
	protected void showBitmap(Bitmap bm){
		super.onPostExecute(bm);
	}

	@Override
	protected Bitmap doInBackground(Void... args) {
		return loadBitmap(args);
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		showBitmap(bm);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
