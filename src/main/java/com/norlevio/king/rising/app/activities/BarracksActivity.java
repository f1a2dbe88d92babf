/*
 * Lists the company designs kept in the empire memory, with one row per design and a mark on
 * obsolete ones. The adapter reads that list directly, so designs that dialogs add or remove
 * appear once updateList calls notifyDataSetChanged. Tapping a row first works out whether the
 * design can be upgraded, then opens CompanyDataDialog. The Design button opens
 * CreateCompanyDialog. Both dialogs get this activity as their owner. The screen needs a loaded
 * world: onCreate closes the activity at once when MainActivity.AppWorldMemory.world is null.
 */
package com.norlevio.king.rising.app.activities;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CreateCompanyData;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.CompanyDataDialog;
import com.norlevio.king.rising.app.dialogs.CreateCompanyDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.List;

/**
 * Lists the empire's company designs with how many companies of each are built; obsolete designs
 * carry a mark. A design opens in CompanyDataDialog (obsolete, delete when unused, upgrade when new
 * technologies improve it) and the Design button starts a new one through CreateCompanyDialog.
 */
public class BarracksActivity extends ListActivity implements View.OnClickListener
{

    private class ListAdapter extends ArrayAdapter<CompanyData> implements View.OnClickListener
    {

        public ListAdapter(Context context)
        {
            // The empire memory's own CompanyData list is handed to ArrayAdapter, which uses the
            // given list rather than a copy. Designs added to or removed from that list therefore
            // show up after notifyDataSetChanged.
            super(context, R.layout.list_generic_view, MainActivity.AppWorldMemory.empire.getMemory().getCompanyData());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CompanyData data = getItem(position);
            // A null convertView makes ListMethods inflate the generic row. A recycled view is
            // filled in place without inflating.
            View view = ListMethods.getCompanyDataView(getContext(), convertView,
                    convertView == null ? ListMethods.VIEW_TYPE_GENERIC_VIEW : ListMethods.VIEW_TYPE_NO_INFLATING,
                    ListMethods.LIST_TYPE_BARRACKS, data);
            ((ImageView)view.findViewById(R.id.icon2)).setBackgroundResource(R.drawable.icon_exit);
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not a
            // design is obsolete.
            view.findViewById(R.id.icon2).setVisibility(data.obsolete ? View.VISIBLE : View.INVISIBLE);
            // The tag carries the design to onClick, and the adapter itself is the listener for
            // every row.
            view.setTag(data);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v)
        {
            CompanyData data = (CompanyData)v.getTag();
            // A design made from choices is made again from them with the empire's current
            // technologies; the dialog offers Upgrade when that gives it better ratings.
            data.upgradeData = null;
            // A design with choices must hold at least six entries, indices 0 to 5, in the order
            // movement, primary, secondary, then the last three ratings.
            if(data.choices != null)
            {
                List<String> choices = data.choices;
                CompanyData upgrade = CreateCompanyData.createCompanyData(MainActivity.AppWorldMemory.world, MainActivity.AppWorldMemory.empire,
                        data.race, data.type, choices.get(0), choices.get(1), choices.get(2), choices.get(3), choices.get(4), choices.get(5),
                        data.abilities, data.description);
                // One higher rating is enough to count as an upgrade. For example, offensive
                // rising from 3 to 4 with the other ratings equal qualifies, even if another
                // rating drops.
                if(upgrade.offensive > data.offensive || upgrade.defensive > data.defensive || upgrade.ranged > data.ranged || upgrade.armour > data.armour)
                {
                    data.upgradeData = upgrade;
                }
            }
            // setOwnerActivity on the next line lets the dialog reach this activity through
            // getOwnerActivity.
            CompanyDataDialog dialog = new CompanyDataDialog(BarracksActivity.this, CompanyDataDialog.TYPE_BARRACKS_VIEW, data, null);
            dialog.setOwnerActivity(BarracksActivity.this);
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so that it applies to every view created
        // afterwards.
        setTheme(R.style.theme);
        super.onCreate(savedInstanceState);
        // Without a loaded world there is nothing to list.
        if(MainActivity.AppWorldMemory.world != null)
        {
            setContentView(R.layout.activity_barracks);
            ((TextView)findViewById(R.id.textHeader)).setTypeface(MainActivity.AppLayoutMemory.headerFont);
            findViewById(R.id.btnExit).setOnClickListener(this);
            findViewById(R.id.btnAdd).setOnClickListener(this);
            setListAdapter(new ListAdapter(this));
        } else
        {
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.btnExit)
        {
            finish();
        } else if(v.getId() == R.id.btnAdd)
        {
            CreateCompanyDialog dialog = new CreateCompanyDialog(this, null);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key opens the options dialog and consumes the event. Every other key keeps the
        // default handling, such as back closing the screen.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            new OptionsDialog(this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws the designs after one was added, deleted or marked obsolete.
     */
    public void updateList()
    {
        ((ListAdapter)getListAdapter()).notifyDataSetChanged();
    }

}
