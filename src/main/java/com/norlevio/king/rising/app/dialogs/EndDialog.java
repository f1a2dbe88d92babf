/*
 * Shows a header, scrollable text and a picture, and closes only through its exit button or the
 * back key. The int constructor resolves string resources and a map-graphic key before handing off
 * to the main one.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.rising.MainActivity;

public class EndDialog extends Dialog implements 
        View.OnClickListener {
    // FIELDS
    private String header;
    private String text;
    private Bitmap image;
    
    public EndDialog(Context context, String header, String text, Bitmap image) {
        super(context);
        this.header = header;
        this.text = text;
        this.image = image;
    }
    
    /**
     * Resolves both string ids through the context and takes the picture from the preloaded map
     * graphics by its key, then delegates.
     */
    public EndDialog(Context context, int header, int text, int image) {
        this(context, context.getString(header), context.getString(text), 
                MainActivity.AppLayoutMemory.mapGraphics.get(image));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_end);
            
        ((TextView)findViewById(R.id.textHeader)).setText(header);
        
        ((TextView)findViewById(R.id.text1)).setText(text);
        ((TextView)findViewById(R.id.text1)).setMovementMethod(new ScrollingMovementMethod());
        
        ((ImageView)findViewById(R.id.icon1)).setImageBitmap(image);
        findViewById(R.id.btnExit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Exit goes through onBackPressed, so it follows the same path as the back key, where
        // Dialog's default cancels rather than just dismisses.
        if (v.getId() == R.id.btnExit)
            onBackPressed();
    }
}
