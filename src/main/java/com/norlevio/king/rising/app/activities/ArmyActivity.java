/*
 * Android screen for the army that GeneralMethods.getArmy() returns, built only when
 * MainActivity.AppWorldMemory.world is set; otherwise it closes at once. create fetches the army a
 * single time, installs the expandable list adapter and fills the text fields, which nothing here
 * refills later. The adapter has two groups: leaders, copied into its own list when it is built,
 * and companies, read live from the army on every call. Tapping a company opens a
 * CompanyDataDialog; tapping a leader stores its id in MainActivity.AppWorldMemory.idLeader and
 * starts LeaderActivity. onResume only asks the adapter to redraw.
 */
package com.norlevio.king.rising.app.activities;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.CompanyDataDialog;
import com.norlevio.king.rising.app.dialogs.NameDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;
import com.norlevio.king.rising.app.methods.ListMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the army returned by GeneralMethods.getArmy(): its movement, strength, wages and order,
 * and expandable groups for its leaders and companies. The header renames the army.
 */
public class ArmyActivity extends ExpandableListActivity implements View.OnClickListener
{

    /**
     * An inner, non-static class that reads the outer army field, so it must be constructed after
     * create has set army.
     */
    private class ListAdapter extends BaseExpandableListAdapter implements View.OnClickListener
    {
        /** Group positions: leaders first, then companies. */
        private static final int LIST_LEADERS = 0;
        /**
         * Also the x value of a child's tag, which onClick uses to tell company taps from leader
         * taps.
         */
        private static final int LIST_COMPANIES = 1;

        private final Context context;
        /**
         * A snapshot: leaders added to the army or its companies after construction do not appear
         * until a new adapter is built.
         */
        private final List<Leader> leaders = new ArrayList<Leader>();

        /** The leaders list is a copy: the army's leaders, then each company's leader. */
        public ListAdapter(Context context)
        {
            this.context = context;
            if(army.hasLeaders())
            {
                leaders.addAll(army.getLeaders());
            }
            // getCompanies() is looped without a null check, so the army must have a companies
            // list here.
            for(Company c : army.getCompanies())
            {
                if(c.hasLeader())
                {
                    leaders.add(c.getLeader());
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Any group other than LIST_LEADERS is treated as companies; getGroupCount keeps the
            // positions to 0 and 1.
            return groupPosition == LIST_LEADERS ? leaders.get(childPosition) : army.getCompanies().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            View view;
            if(groupPosition == LIST_LEADERS)
            {
                view = ListMethods.getLeaderView(context,convertView,3,leaders.get(childPosition));
            } else
            {
                view = ListMethods.getCompanyView(context,convertView,3,army.getCompanies().get(childPosition));
            }
            view.setOnClickListener(this);
            // The Point carries the group in x and the child index in y; onClick reads both back
            // to find what was tapped.
            view.setTag(new Point(groupPosition,childPosition));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return groupPosition == LIST_LEADERS ? leaders.size() : army.getCompanies().size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public int getGroupCount()
        {
            // Always two groups, even when one is empty; its header then reads, for example, "0
            // leaders".
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new view on each call instead of reusing convertView, so every header is
            // rebuilt from current data.
            View view = li.inflate(R.layout.list_generic_view_group,null);
            if(groupPosition == LIST_LEADERS)
            {
                ((ImageView)view.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context,ImageConstants.LEADERS_50));
                ((TextView)view.findViewById(R.id.textHeader)).setText("Leaders");
                ((TextView)view.findViewById(R.id.textDetails)).setText(String.format("%d %s",
                        leaders.size(),
                        TextMethods.correctSpelling(context,context.getString(R.string.word_leader),leaders.size(),false)));
            } else
            {
                // For example, 3 companies with 400 men in all give "3 companies (400 men)".
                int amountCompanies = army.getCompanies().size();
                int amountMen = ArmyMethods.getTotalStrength(army);
                ((ImageView)view.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context,ImageConstants.ARMIES_50));
                ((TextView)view.findViewById(R.id.textHeader)).setText("Companies");
                ((TextView)view.findViewById(R.id.textDetails)).setText(String.format("%d %s (%d %s)",
                        amountCompanies,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_company),amountCompanies,false),
                        amountMen,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_man),amountMen,false)));
            }
            return view;
        }

        @Override
        public boolean hasStableIds()
        {
            // The ids are the positions from getGroupId and getChildId, so they stay stable only
            // while the lists keep their order.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are not selectable through the list; taps reach onClick because
            // getChildView sets this adapter as each view's click listener.
            return false;
        }

        @Override
        public void onClick(View v)
        {
            Point p = (Point)v.getTag();
            if(p.x == LIST_COMPANIES)
            {
                new CompanyDataDialog(context,CompanyDataDialog.TYPE_ARMY_VIEW,army.getCompanies().get(p.y).getData(),null).show();
            } else
            {
                // The leader screen finds its leader through idLeader.
                MainActivity.AppWorldMemory.idLeader = leaders.get(p.y).getId();
                // An explicit intent built from a class-name string, so a renamed or moved
                // LeaderActivity breaks it at run time and not at compile time.
                Intent nextActivity = new Intent();
                // The name is packageName plus ".rising.app.activities.LeaderActivity"; to reach
                // the LeaderActivity in this class's package, packageName must be
                // "com.norlevio.king".
                nextActivity.setClassName(
                        MainActivity.AppLayoutMemory.packageName,
                        MainActivity.AppLayoutMemory.packageName+".rising.app.activities.LeaderActivity"
                        );
                startActivity(nextActivity);
            }
        }

    }

    private Army army;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate, so the views created afterwards use it.
        setTheme(R.style.theme);
        super.onCreate(savedInstanceState);
        // With no world loaded there is no army to show, so the screen finishes without a layout.
        if(MainActivity.AppWorldMemory.world != null)
        {
            setContentView(R.layout.activity_army);
            create();
        } else
        {
            finish();
        }
    }

    private void create()
    {
        // Must run before the adapter is built, since ListAdapter's constructor reads army
        // straight away.
        army = GeneralMethods.getArmy();
        ((TextView)findViewById(R.id.textHeader)).setTypeface(MainActivity.AppLayoutMemory.headerFont);
        findViewById(R.id.textHeader).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
        setListAdapter(new ListAdapter(this));
        updateName();
        ((TextView)findViewById(R.id.text1)).setText(String.format("%d/%d",
                army.getMovePoints(),
                ArmyMethods.getMaxMovement(army)));
        ((TextView)findViewById(R.id.text2)).setText(String.format("%d/turn",
                ArmyMethods.getMovementRegeneration(army)));
        ((TextView)findViewById(R.id.text3)).setText(""+ArmyMethods.getTotalStrength(army));
        ((TextView)findViewById(R.id.text4)).setText(""+ArmyMethods.getTotalSettlers(army));
        ((TextView)findViewById(R.id.text5)).setText(""+ArmyMethods.calcArmyWages(MainActivity.AppWorldMemory.empire,army));
        ((TextView)findViewById(R.id.text6)).setText(TextMethods.getArmyOrder(this,army));
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.btnExit)
        {
            finish();
        } else if(id == R.id.textHeader)
        {
            // setOwnerActivity lets the dialog reach this activity and call updateName after a
            // rename.
            NameDialog dialog = new NameDialog(this,NameDialog.TYPE_RENAME_ARMY);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the menu key; every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            new OptionsDialog(this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The adapter is null when create never ran, as when onCreate finished early for lack of a
        // world.
        if(getExpandableListAdapter() != null)
        {
            ((ListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Public so NameDialog can refresh the header after a rename.
     */
    public void updateName()
    {
        ((TextView)findViewById(R.id.textHeader)).setText(army.getName());
    }

}
