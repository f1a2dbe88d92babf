package com.norlevio.king.empires.app;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One icon in a sprite sheet. The position holds x (left), y (top), width (right) and height
 * (bottom). The cut image is held only while the icon is preloaded.
 */
public class ImageInfo {
	/** Sprite sheet id (see ImageMethods.getImage) */
	private final int fileId;
	/** x, y, width and height of the icon in its sheet */
	private final Rect position;
	/** Bytes used by the held image, 0 when none */
	private int size;
	/** True while an image is held */
	private boolean loaded;
	/** The cut image, or null */
	private Bitmap image;

	/** Creates the information of an icon. */
	public ImageInfo(int fileId, Rect position, int size, boolean loaded) {
		this.fileId = fileId;
		this.position = position;
		this.size = size;
		this.loaded = loaded;
	}

	/** @return the sprite sheet id */
	public int getFileId() {
		return fileId;
	}

	/** @return x, y, width and height of the icon */
	public Rect getPosition() {
		return position;
	}

	/** @return bytes used by the held image */
	public int getSize() {
		return size;
	}

	/** @return the held image, or null */
	public Bitmap getImage() {
		return image;
	}

	/** @param image the cut image to hold, or null to release it */
	public void setImage(Bitmap image) {
		this.image = image;
		this.loaded = (image != null);
		this.size = (image != null) ? image.getRowBytes() * image.getHeight() : 0;
	}

	/** @return true exactly when an image is held */
	public boolean isLoaded() {
		return loaded && image != null;
	}
}
