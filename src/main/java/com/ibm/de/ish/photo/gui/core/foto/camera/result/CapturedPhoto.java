/*
 * Holds the result of picture processing, the rotated bitmap and the saved file; only the file has
 * a getter.
 */
package com.ibm.de.ish.photo.gui.core.foto.camera.result;

import android.graphics.Bitmap;

import java.io.File;

public class CapturedPhoto {

	private Bitmap bitmap;
	private File file;

	public CapturedPhoto() {
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

}
