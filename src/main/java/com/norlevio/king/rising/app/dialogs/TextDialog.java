package com.norlevio.king.rising.app.dialogs;

import android.content.Context;
import android.graphics.Bitmap;

import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.ImageMethods;

/**
 * Dialog showing a header, a scrollable text and an optional image: an EndDialog that also takes
 * string resources without an image, or an image id that names an icon or a map graphic.
 */
public class TextDialog extends EndDialog {

	/**
	 * Instantiates a dialog from ready values.
	 *
	 * @param context the context
	 * @param header the header
	 * @param text the text
	 * @param image the image, or null for none
	 * @param unused always null
	 */
	public TextDialog(Context context, String header, String text, Bitmap image, Boolean unused) {
		super(context, header, text, image);
	}

	/**
	 * Instantiates a dialog from string resources, without an image.
	 *
	 * @param context the context
	 * @param header the header resource
	 * @param text the text resource
	 */
	public TextDialog(Context context, int header, int text) {
		super(context, context.getString(header), context.getString(text), null);
	}

	/**
	 * Instantiates a dialog from string resources and an image id.
	 *
	 * @param context the context
	 * @param header the header resource
	 * @param text the text resource
	 * @param image the image id, -1 for none
	 * @param icon true if the id names an icon, false if it names a map graphic
	 */
	public TextDialog(Context context, int header, int text, int image, boolean icon) {
		super(context, context.getString(header), context.getString(text), image == -1 ? null
				: icon ? ImageMethods.getImage(context, image) : MainActivity.AppLayoutMemory.mapGraphics.get(image));
	}
}
