/*
 * Shows what the player's empire remembers about another empire or a neutral faction, looked up by
 * id in the memory list when the dialog is constructed. onCreate branches on the remembered type.
 * A full empire gets a race-based portrait, race and religion text, and a button that opens the
 * diplomacy screen. Otherwise the id picks one of four neutral factions, each with its map
 * graphic, fixed name and a description block. In both branches the picture is scaled by screen
 * density and attached beside the name.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;

public class EmpireSightingDialog extends Dialog implements View.OnClickListener {
    // FIELDS
    private Context context;
    /**
     * A remembered snapshot from the player's memory, not the live empire; it is resolved once in
     * the constructor from the id passed in.
     */
    private MemoryEmpire empire;
    
    public EmpireSightingDialog(Context context, int id) {
        super(context);
        this.context = context;
        this.empire = MemoryMethods.getMemoryEmpire(MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires(), id);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_empiresighting);
        
        findViewById(R.id.btnExit).setOnClickListener(this);
        
        String empireName = null;
        Bitmap bitmap = null;
        int descr = -1;
                
        if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
            // empire
            ((TextView)findViewById(R.id.textHeader)).setText(R.string.dEmpireSighting_headerEmpire);
            // image
            int empireImage = -1;
            // Maps the race to the key of the portrait in that empire's graphics; races not listed
            // leave the key at -1.
            switch (empire.getRace()) {
                case 2:
                    empireImage = 6050;
                    break;
                case 3:
                    empireImage = 5120;
                    break;
                case 4:
                    empireImage = 5130;
                    break;
                case 5:
                    empireImage = 5160;
                    break;
                case 6:
                    empireImage = 5190;
                    break;
                case 7:
                    empireImage = 6080;
                    break;
            }
            // name
            empireName = empire.getName();
            // Graphics are looked up first by empire id and then by the race key chosen above.
            bitmap = MainActivity.AppWorldMemory.empireGraphics.get(empire.getId()).get(empireImage);
            // show nation info
            findViewById(R.id.layout1).setVisibility(View.VISIBLE);
            // The race and religion values index the WorldData name tables directly.
            String text = String.format("%s\n%s", WorldData.race[empire.getRace()], WorldData.religions[empire.getReligion()]);
            ((TextView)findViewById(R.id.text2)).setText(text);
            
            findViewById(R.id.layout3).setVisibility(View.VISIBLE);
            Button button = (Button)findViewById(R.id.btnOpenDiplomacy);
            button.setOnClickListener(this);
            // Only the empire branch wires the diplomacy button, so onClick can receive it only
            // for full empires.
            GeneralMethods.setButtonBackground(context, button, null, 1210);
        }
        else {
            // focus on neutrals
            ((TextView)findViewById(R.id.textHeader)).setText(R.string.dEmpireSighting_headerNeutral);
            // image, name, description
            int value = empire.getId();
            // Neutral ids 101–104 each pick a map graphic, an English name and a description
            // string.
            if (value == 104) {
                bitmap = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NEUTRAL_DRAGON);
                empireName = "Dragons";
                descr = R.string.neutral_dragon;
            }
            else if (value == 103) {
                bitmap = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NEUTRAL_GHOUL);
                empireName = "Ghouls";
                descr = R.string.neutral_ghoul;
            }
            else if (value == 102) {
                bitmap = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NEUTRAL_MINOTAUR);
                empireName = "Minotaurs";
                descr = R.string.neutral_minotaur;
            }
            else if (value == 101) {
                bitmap = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NEUTRAL_LIZARDMEN);
                empireName = "Lizardmen";
                descr = R.string.neutral_lizardmen;
            }
        }
        
        // image scaling
        double dDpi = context.getResources().getDisplayMetrics().density;
        Drawable dr = new BitmapDrawable(context.getResources(), bitmap);
        // Multiplies the bitmap's pixel size by the display density, so 64 px at density 2.0 gets
        // bounds of 128.
        double value = (double)bitmap.getWidth() * dDpi;
        int width = (int)value;
        value = (double)bitmap.getHeight() * dDpi;
        int height = (int)value;
        dr.setBounds(0, 0, width, height);
        
        TextView text = (TextView)findViewById(R.id.text1);
        // The image goes on the right of the name, using the bounds just set, since
        // setCompoundDrawables does not size drawables itself.
        text.setCompoundDrawables(null, null, dr, null);
        text.setText(empireName);
        
        // Only the neutral branch sets descr, so the description block appears just for those four
        // factions.
        if (descr != -1) {
            findViewById(R.id.layout2).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text3)).setText(descr);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnExit)
            dismiss();
        
        if (v.getId() == R.id.btnOpenDiplomacy) {
            Intent intent = new Intent();
            // The target activity is named by a string built from the stored package name rather
            // than by a class reference.
            intent.setClassName(MainActivity.AppLayoutMemory.packageName, 
                    MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.DiplomacyActivity");
            context.startActivity(intent);
            dismiss();
        }
    }
}
