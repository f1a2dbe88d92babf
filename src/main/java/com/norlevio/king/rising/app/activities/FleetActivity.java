/*
 * Shows one fleet: its name, movement, initiative, sight, ship, cargo and wage figures, and an
 * expandable list grouped into leaders, squadrons and embarked armies. create first takes the
 * fleet from GeneralMethods.getFleet() and only then builds the adapter, which reads that fleet in
 * its constructor. Tapping a squadron opens its data dialog. Tapping an army or a leader stores
 * its index or id in the shared MainActivity.AppWorldMemory and starts ArmyActivity or
 * LeaderActivity by class name. Tapping the header opens a rename dialog, and onResume redraws the
 * list when the screen returns.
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
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.NameDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.dialogs.SquadronDataDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;
import com.norlevio.king.rising.app.methods.ListMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.List;

public class FleetActivity extends ExpandableListActivity implements View.OnClickListener
{
    
    /**
     * Serves three fixed groups, one per list type, in the order given by LIST_ORDER; each child
     * row is tagged with its type and position so the shared onClick can find the item behind it.
     */
    private class ListAdapter extends BaseExpandableListAdapter implements View.OnClickListener
    {
        
        /**
         * Group type codes; they are stored in groups and in the x of each row's tag Point, so
         * they must stay distinct.
         */
        private final int LIST_SQUADRONS = 1;
        private final int LIST_LEADERS = 2;
        private final int LIST_EMBARKED_ARMIES = 3;
        /**
         * Display order of the groups: position 0 is leaders, 1 is squadrons and 2 is embarked
         * armies.
         */
        private final int[] LIST_ORDER = new int[]{LIST_LEADERS,LIST_SQUADRONS,LIST_EMBARKED_ARMIES};
        
        private Context context;
        
        private List<Army> armies;
        private List<Integer> groups;
        private List<Leader> leaders;
        private List<Squadron> squadrons;
        
        /**
         * Gathers the lists once from the enclosing activity's fleet, so fleet must be assigned
         * before this runs.
         */
        public ListAdapter(Context context)
        {
            this.context = context;
            groups = new ArrayList<Integer>();
            for(int i : LIST_ORDER)
            {
                groups.add(i);
            }
            // A fleet without armies yields null, which is replaced by an empty list so counts and
            // lookups work.
            armies = fleet.getArmies();
            if(armies == null)
            {
                armies = new ArrayList<Army>();
            }
            squadrons = fleet.getSquadrons();
            // Leaders combine the fleet's own leaders with the leader of each squadron that has
            // one; for example, one fleet leader and two led squadrons give three rows.
            leaders = new ArrayList<Leader>();
            if(fleet.hasLeaders())
            {
                leaders.addAll(fleet.getLeaders());
            }
            for(Squadron s : fleet.getSquadrons())
            {
                if(s.hasLeader())
                {
                    leaders.add(s.getLeader());
                }
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Any type other than squadrons or armies falls through to leaders.
            int list = (Integer)getGroup(groupPosition);
            if(list == LIST_SQUADRONS)
            {
                return squadrons.get(childPosition);
            } else if(list == LIST_EMBARKED_ARMIES)
            {
                return armies.get(childPosition);
            } else
            {
                return leaders.get(childPosition);
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // The id is just the child's position within its group.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // Each ListMethods call gets convertView for reuse and returns the row to show.
            View view = convertView;
            int listType = groups.get(groupPosition);
            if(listType == LIST_SQUADRONS)
            {
                view = ListMethods.getSquadronView(context,convertView,3,squadrons.get(childPosition));
            } else if(listType == LIST_EMBARKED_ARMIES)
            {
                view = ListMethods.getArmyView(context,convertView,3,armies.get(childPosition));
            } else if(listType == LIST_LEADERS)
            {
                view = ListMethods.getLeaderView(context,convertView,3,leaders.get(childPosition));
            }
            view.setOnClickListener(this);
            // The Point serves as a pair (list type, child position) that onClick reads back; it
            // is not a screen coordinate.
            view.setTag(new Point(listType,childPosition));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            int type = (Integer)getGroup(groupPosition);
            if(type == LIST_SQUADRONS)
            {
                return squadrons.size();
            } else if(type == LIST_EMBARKED_ARMIES)
            {
                return armies.size();
            } else
            {
                return leaders.size();
            }
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // A fresh header view is inflated on every call and convertView is not reused, so the
            // counts below are recomputed each time the group is drawn.
            LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.list_generic_view_group,null);
            int listType = groups.get(groupPosition);
            if(listType == LIST_SQUADRONS)
            {
                ((ImageView)view.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context,ImageConstants.FLEETS_50));
                ((TextView)view.findViewById(R.id.textHeader)).setText("Squadrons");
                int amountSquadrons = squadrons.size();
                // The ship total sums getShips over every squadron; for example, squadrons of 4
                // and 6 ships give 2 squadrons and 10 ships.
                int amountShips = 0;
                for(Squadron s : squadrons)
                {
                    amountShips += s.getShips();
                }
                ((TextView)view.findViewById(R.id.textDetails)).setText(String.format("%d %s (%d %s)",
                        amountSquadrons,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_squadron),amountSquadrons,false),
                        amountShips,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_ship),amountShips,false)));
            } else if(listType == LIST_EMBARKED_ARMIES)
            {
                ((ImageView)view.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context,ImageConstants.ARMIES_50));
                ((TextView)view.findViewById(R.id.textHeader)).setText("Embarked armies");
                int amountArmies = 0;
                int amountMen = 0;
                int amountSettlers = 0;
                if(armies != null)
                {
                    amountArmies = armies.size();
                    for(Army a : armies)
                    {
                        amountMen += ArmyMethods.getTotalStrength(a);
                        amountSettlers += ArmyMethods.getTotalSettlers(a);
                    }
                }
                // Settlers are subtracted from the summed strength, so a strength of 500 with 100
                // settlers shows 400 men and 100 settlers.
                amountMen = amountMen - amountSettlers;
                ((TextView)view.findViewById(R.id.textDetails)).setText(String.format("%d %s (%d %s, %d %s)",
                        amountArmies,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_army),amountArmies,false),
                        amountMen,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_man),amountMen,false),
                        amountSettlers,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_settler),amountSettlers,false)));
            } else
            {
                ((ImageView)view.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context,ImageConstants.LEADERS_50));
                ((TextView)view.findViewById(R.id.textHeader)).setText("Leaders");
                int amountLeaders = leaders.size();
                ((TextView)view.findViewById(R.id.textDetails)).setText(String.format("%d %s",
                        amountLeaders,
                        TextMethods.correctSpelling(context,context.getString(R.string.word_leader),amountLeaders,false)));
            }
            return view;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children are not selectable through the list; taps reach the click listener that
            // getChildView sets on each row.
            return false;
        }

        @Override
        public void onClick(View v)
        {
            // The tag set in getChildView gives the list type in x and the index within that list
            // in y.
            Point p = (Point)v.getTag();
            if(p.x == LIST_SQUADRONS)
            {
                new SquadronDataDialog(context,2,squadrons.get(p.y).getData(),null).show();
            } else if(p.x == LIST_EMBARKED_ARMIES)
            {
                // Stores the army's position in the empire's army list in shared memory before
                // starting the next screen; indexOf gives -1 if the army is not in that list.
                MainActivity.AppWorldMemory.indexArmy = MainActivity.AppWorldMemory.empire.getArmies().indexOf(armies.get(p.y));
                Intent nextActivity = new Intent();
                // The class name is built from the package name held in AppLayoutMemory, not from
                // a class reference.
                nextActivity.setClassName(
                        MainActivity.AppLayoutMemory.packageName,
                        MainActivity.AppLayoutMemory.packageName+".rising.app.activities.ArmyActivity"
                        );
                startActivity(nextActivity);
            } else if(p.x == LIST_LEADERS)
            {
                // The leader is passed by id through shared memory, not through the intent.
                MainActivity.AppWorldMemory.idLeader = leaders.get(p.y).getId();
                Intent nextActivity = new Intent();
                nextActivity.setClassName(
                        MainActivity.AppLayoutMemory.packageName,
                        MainActivity.AppLayoutMemory.packageName+".rising.app.activities.LeaderActivity"
                        );
                startActivity(nextActivity);
            }
        }
        
    }
    
    /**
     * Set in create; the adapter constructor and every display method read it.
     */
    private Fleet fleet;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(R.style.theme);
        super.onCreate(savedInstanceState);
        if(MainActivity.AppWorldMemory.world != null)
        {
            setContentView(R.layout.activity_fleet);
            create();
        } else
        {
            finish();
        }
    }

    private void create()
    {
        // This must come before the adapter is built and before updateName, since both read fleet.
        fleet = GeneralMethods.getFleet();
        ((TextView)findViewById(R.id.textHeader)).setTypeface(MainActivity.AppLayoutMemory.headerFont);
        findViewById(R.id.textHeader).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
        setListAdapter(new ListAdapter(this));
        // The header gets the fleet name. The fields below show movement as current over maximum,
        // e.g. 3/5, and regeneration as points per turn, e.g. 2/turn.
        updateName();
        ((TextView)findViewById(R.id.text1)).setText(String.format("%d/%d",
                fleet.getMovePoints(),
                FleetMethods.getMaxMovement(fleet)));
        ((TextView)findViewById(R.id.text2)).setText(String.format("%d/turn",
                FleetMethods.getMovementRegeneration(fleet)));
        ((TextView)findViewById(R.id.text3)).setText(""+fleet.getInitiative());
        ((TextView)findViewById(R.id.text4)).setText(""+fleet.getSight());
        ((TextView)findViewById(R.id.text5)).setText(""+FleetMethods.getTotalShips(fleet));
        ((TextView)findViewById(R.id.text6)).setText(""+FleetMethods.getTotalCargo(fleet));
        ((TextView)findViewById(R.id.text7)).setText(""+FleetMethods.calcFleetWages(MainActivity.AppWorldMemory.empire,fleet));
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
            // Opens the rename dialog with this activity set as its owner.
            NameDialog dialog = new NameDialog(this,2);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            new OptionsDialog(this).show();
            return true;
        }else
        {
           return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume()
    {
        // Returning to this screen redraws the rows; group headers recompute their counts from the
        // adapter's lists each time they are drawn.
        super.onResume();
        ((ListAdapter)getExpandableListAdapter()).notifyDataSetChanged();
    }
    
    /**
     * Public so code outside this class can refresh the header; it rereads the name from fleet
     * each time.
     */
    public void updateName()
    {
        ((TextView)findViewById(R.id.textHeader)).setText(fleet.getName());
    }

}
