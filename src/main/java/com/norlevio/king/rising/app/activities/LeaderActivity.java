/*
 * Shows one leader: its name as the header, its type and a sorted list of its skills. create takes
 * the leader from GeneralMethods.getLeader() before building the adapter, whose rows pass that
 * leader and a skill name to ListMethods.getSkillView. Tapping the header opens a rename dialog,
 * and the menu key opens the options dialog.
 */
package com.norlevio.king.rising.app.activities;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.NameDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaderActivity extends ListActivity implements View.OnClickListener
{
    
    /**
     * Rows are keyed by skill name; getView reads the enclosing activity's leader field, so it
     * must be set before the list is drawn.
     */
    private class ListAdapter extends ArrayAdapter<String> implements View.OnClickListener
    {
        
        private Context context;
        private List<String> list;
        
        public ListAdapter(Context context, int textViewResourceId, List<String> list)
        {
            super(context, textViewResourceId, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = ListMethods.getSkillView(context, convertView, 3, leader, list.get(position));
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public void onClick(View v)
        {
            
        }
    }
    
    private Leader leader;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(R.style.theme);
        super.onCreate(savedInstanceState);
        if(MainActivity.AppWorldMemory.world != null)
        {
            setContentView(R.layout.activity_leader);
            create();
        } else
        {
            finish();
        }
    }

    private void create()
    {
        // Assigned first because the adapter rows and updateName both read it.
        leader = GeneralMethods.getLeader();
        ((TextView)findViewById(R.id.textHeader)).setTypeface(MainActivity.AppLayoutMemory.headerFont);
        findViewById(R.id.textHeader).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
        // Skill names come from the keys of the leader's skill map, with Admiral and Influence
        // removed so they are not listed. The sort uses String natural order, which is
        // case-sensitive.
        List<String> skillNames = new ArrayList<String>();
        skillNames.addAll(leader.getSkills().keySet());
        skillNames.remove("Admiral");
        skillNames.remove("Influence");
        Collections.sort(skillNames);
        setListAdapter(new ListAdapter(this, R.layout.list_generic_view, skillNames));
        //Set leader type
        String leaderTypeString = leader.getData().type;
        int leaderType = -1;
        if(leaderTypeString.equals("Commander"))
        {
            leaderType = 1;
        } else if(leaderTypeString.equals("Emperor"))
        {
            leaderType = 2;
        } else if(leaderTypeString.equals("Governor"))
        {
            leaderType = 3;
        } else if(leaderTypeString.equals("Heir"))
        {
            leaderType = 4;
        } else if(leaderTypeString.equals("Mage"))
        {
            leaderType = 5;
        } else if(leaderTypeString.equals("Warrior"))
        {
            leaderType = 6;
        }
        View v = findViewById(R.id.view1);
        ListMethods.getLeaderTypeView(this, v, 5, leaderType);
        // The search starts at view1, so only the header inside the type view is hidden, not the
        // activity header.
        v.findViewById(R.id.textHeader).setVisibility(View.GONE);
        updateName();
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
            NameDialog dialog = new NameDialog(this,3);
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
    
    /**
     * Public so code outside this class can refresh the header; it rereads the leader's name each
     * time.
     */
    public void updateName()
    {
        ((TextView)findViewById(R.id.textHeader)).setText(leader.getName());
    }

}
