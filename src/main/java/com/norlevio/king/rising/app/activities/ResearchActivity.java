package com.norlevio.king.rising.app.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.EmpireResearch;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the empire's primary and secondary research among the technologies it can research.
 * The Primary/Secondary buttons pick the slot a tapped technology fills; tapping the technology
 * already in that slot empties it. The turn process spends 70% of the research on the primary and
 * 30% on the secondary, or 90% when both hold the same technology.
 */
public class ResearchActivity extends ListActivity implements View.OnClickListener
{

    private final List<Technology> technologies = new ArrayList<Technology>();
    private boolean primarySlot = true;

    private class ListAdapter extends ArrayAdapter<Technology> implements View.OnClickListener
    {

        public ListAdapter()
        {
            super(ResearchActivity.this, R.layout.list_generic_view, technologies);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Technology technology = getItem(position);
            EmpireResearch research = MainActivity.AppWorldMemory.empire.getResearch();
            View view = ListMethods.getTechnologyView(getContext(), convertView,
                    convertView == null ? ListMethods.VIEW_TYPE_GENERIC_VIEW : ListMethods.VIEW_TYPE_NO_INFLATING, 1, technology);
            ((ImageView)view.findViewById(R.id.icon2)).setBackgroundResource(R.drawable.icon_accept);
            view.findViewById(R.id.icon2).setVisibility(technology.equals(research.getPrimary()) || technology.equals(research.getSecondary())
                    ? View.VISIBLE : View.INVISIBLE);
            view.setTag(technology);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v)
        {
            selectTechnology((Technology)v.getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(R.style.theme);
        super.onCreate(savedInstanceState);
        if(MainActivity.AppWorldMemory.world != null)
        {
            setContentView(R.layout.activity_research);
            ((TextView)findViewById(R.id.textHeader)).setTypeface(MainActivity.AppLayoutMemory.headerFont);
            findViewById(R.id.btnExit).setOnClickListener(this);
            findViewById(R.id.btnPrimary).setOnClickListener(this);
            findViewById(R.id.btnSecondary).setOnClickListener(this);
            setListAdapter(new ListAdapter());
            update();
        } else
        {
            finish();
        }
    }

    /**
     * Puts the technology in the chosen slot, or empties the slot when it already holds it. The
     * instance kept in the empire's technology list is used, so research progress stays with it and
     * both slots share one instance when they hold the same technology.
     */
    private void selectTechnology(Technology technology)
    {
        EmpireResearch research = MainActivity.AppWorldMemory.empire.getResearch();
        int index = research.getTechnologies().indexOf(technology);
        if(index >= 0)
        {
            technology = research.getTechnologies().get(index);
        } else
        {
            research.getTechnologies().add(technology);
        }
        if(primarySlot)
        {
            research.setPrimary(technology.equals(research.getPrimary()) ? null : technology);
        } else
        {
            research.setSecondary(technology.equals(research.getSecondary()) ? null : technology);
        }
        // The map's "choose research" button goes once research is running again.
        if((research.getPrimary() != null || research.getSecondary() != null) && MapActivity.removeButtonTypes != null
                && !MapActivity.removeButtonTypes.contains(1012))
        {
            MapActivity.removeButtonTypes.add(1012);
        }
        update();
    }

    /** Refreshes the slot buttons, the slot texts and the list of researchable technologies. */
    private void update()
    {
        EmpireResearch research = MainActivity.AppWorldMemory.empire.getResearch();
        findViewById(R.id.btnPrimary).setSelected(primarySlot);
        findViewById(R.id.btnSecondary).setSelected(!primarySlot);
        ((TextView)findViewById(R.id.text1)).setText(research.getPrimary() == null ? getString(R.string.text_none) : research.getPrimary().getData().name);
        ((TextView)findViewById(R.id.text2)).setText(research.getSecondary() == null ? getString(R.string.text_none) : research.getSecondary().getData().name);
        ((TextView)findViewById(R.id.text3)).setText(""+GeneralMethods.getResearchGenerated());
        technologies.clear();
        technologies.addAll(EmpireMethods.getResearchableTechs(MainActivity.AppWorldMemory.data, MainActivity.AppWorldMemory.empire));
        ((ListAdapter)getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.btnExit)
        {
            finish();
        } else if(id == R.id.btnPrimary || id == R.id.btnSecondary)
        {
            primarySlot = id == R.id.btnPrimary;
            update();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            new OptionsDialog(this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
