/*
 * Shows the player empire's diplomacy screen: its ranking position and score with their change
 * since the previous report, three buttons for composing, archived and new messages, and a list of
 * empires from GeneralMethods.getDiplomacyEmpires(). onCreate sets the theme and checks that a
 * world is loaded in the shared MainActivity.AppWorldMemory. Only then does it run create, which
 * reads the empire's TurnReport, collects the messages addressed to it into newMessages and wires
 * every control. Short clicks open dialogs, or a not-available notice when there is nothing to
 * show, and long clicks open help text. create also writes the ranking of the active empires to
 * the debug log.
 */
package com.norlevio.king.rising.app.activities;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.process.report.TurnReport;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.ComposeMessageDialog;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DiplomacyActivity extends ListActivity implements View.OnClickListener, View.OnLongClickListener
{
    
    /**
     * Each row is built by ListMethods.getEmpireView from the MemoryEmpire at that position; the
     * context and list are kept so getView can reach them.
     */
    private class ListAdapter extends ArrayAdapter<MemoryEmpire> implements View.OnClickListener
    {
        
        private Context context;
        private List<MemoryEmpire> list;
        
        public ListAdapter(Context context, int textViewResourceId, List<MemoryEmpire> list)
        {
            super(context, textViewResourceId, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = ListMethods.getEmpireView(context, convertView, 1, 1, list.get(position));
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public void onClick(View v)
        {
            
        }
    }
    
    /**
     * Messages from the current turn report whose recipient id equals the player's empire id;
     * filled in create and read by onClick. Typed as Object so the list can go straight into
     * ListDialog.
     */
    List<Object> newMessages;
    
    private static final String TAG = "DiplomacyActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so it applies to the views inflated afterwards.
        setTheme(R.style.theme);
        super.onCreate(savedInstanceState);
        // create reads the shared world memory, so without a loaded world the activity closes
        // before any layout is set.
        if(MainActivity.AppWorldMemory.world != null)
        {
            setContentView(R.layout.activity_diplomacy);
            create();
        } else
        {
            finish();
        }
        
    }
    
    private void create()
    {
        //Get new messages
        TurnReport report = MainActivity.AppWorldMemory.empire.getReport();
        // A new list is made on each create, so messages from an earlier report never carry over;
        // it stays empty when the report has no messages.
        newMessages = new ArrayList<Object>();
        if(report.hasMessages())
        {
            for(Message m : report.getMessages())
            {
                if(m.getToId() == MainActivity.AppWorldMemory.empire.getId())
                {
                    newMessages.add(m);
                }
            }
        }
        //Header
        ((TextView)findViewById(R.id.textHeader)).setText(getString(R.string.aDiplomacy_header));
        ((TextView)findViewById(R.id.textHeader)).setTypeface(MainActivity.AppLayoutMemory.headerFont);
        findViewById(R.id.btnExit).setOnClickListener(this);
        //Empire ranking
        findViewById(R.id.layout1).setOnLongClickListener(this);
        ((ImageView)findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(this,ImageConstants.RANKING_50));
        // The position change is old minus new, so rising from 5th to 3rd shows +2; the score
        // change is new minus old, so going from 100 to 120 shows +20. Both use %+d, which always
        // prints a sign.
        int position = report.getRankingPosition();
        String positionLabel = ""+position;
        // Only exactly 1, 2 and 3 get st, nd and rd; every other value gets th, e.g. 4 gives 4th
        // and 12 gives 12th.
        if(position == 1)
        {
            positionLabel += "st";
        } else if(position == 2)
        {
            positionLabel += "nd";
        } else if(position == 3)
        {
            positionLabel += "rd";
        } else
        {
            positionLabel += "th";
        }
        ((TextView)findViewById(R.id.text1)).setText(String.format("Position: %s (%+d)\nScore: %d (%+d)",
                positionLabel,
                report.getOldRankingPosition() - report.getRankingPosition(),
                report.getRankingValue(),
                report.getRankingValue() - report.getOldRankingValue()));
        //Compose message
        Button btn = (Button)findViewById(R.id.btnOpenComposeMessage);
        btn.setOnClickListener(this);
        btn.setOnLongClickListener(this);
        // One pixel size from the iconButtonSize dimension is reused as a square for all three
        // button backgrounds.
        int dimension = getResources().getDimensionPixelSize(R.dimen.iconButtonSize);
        GeneralMethods.setButtonBackground(this,btn,null,1400,new Point(dimension,dimension));
        //Message archive
        btn = (Button)findViewById(R.id.btnOpenMessageArchive);
        btn.setOnClickListener(this);
        btn.setOnLongClickListener(this);
        GeneralMethods.setButtonBackground(this,btn,null,1390,new Point(dimension,dimension));
        //New messages
        btn = (Button)findViewById(R.id.btnOpenNewMessages);
        btn.setOnClickListener(this);
        btn.setOnLongClickListener(this);
        GeneralMethods.setButtonBackground(this,btn,null,1410,new Point(dimension,dimension));
        // The same getDiplomacyEmpires list decides in onClick whether composing a message is
        // allowed.
        setListAdapter(new ListAdapter(this, R.layout.list_generic_view, GeneralMethods.getDiplomacyEmpires()));
        logRankings();
    }
    
    /**
     * Writes each ranked empire to the debug log in ascending position order. Only active empires
     * whose type is WorldData.EMPIRE_TYPE_EMPIRE are included.
     */
    private void logRankings()
    {
        Log.d(TAG, "Logging rankings");
        // A TreeMap keyed by position iterates from the best position upward; two empires
        // reporting the same position share one key, so only the last one put is logged.
        Map<Integer,Empire> rankings = new TreeMap<Integer,Empire>();
        for(Empire e : MainActivity.AppWorldMemory.world.getEmpires())
        {
            if(e.isActive() && e.getType() == WorldData.EMPIRE_TYPE_EMPIRE)
            {
                rankings.put(e.getReport().getRankingPosition(),e);
            }
        }
        for(int i : rankings.keySet())
        {
            Empire e = rankings.get(i);
            TurnReport r = e.getReport();
            Log.d(TAG,String.format("Position %d; Score: %d; Empire: %s (%d)",i,r.getRankingValue(),e.getName(),e.getId()));
        }
    }

    /**
     * Dispatches on view id; list rows do not reach here because the adapter is set as their
     * listener.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.btnExit)
        {
            finish();
        } else if(id == R.id.btnOpenComposeMessage)
        {
            // Composing needs at least one empire to address; otherwise a not-available notice is
            // shown.
            if(GeneralMethods.getDiplomacyEmpires().size() > 0)
            {
                new ComposeMessageDialog(this).show();
            } else
            {
                new TextDialog(this,R.string.dText_error_headerNA,R.string.dText_error_textSendMessage,1651,true).show();
            }
        } else if(id == R.id.btnOpenNewMessages)
        {
            // newMessages was built in create, so this shows only the messages from the report
            // read when the activity was created.
            if(!newMessages.isEmpty())
            {
                new ListDialog(this,13,newMessages).show();
            } else
            {
                new TextDialog(this,R.string.dText_error_headerNA,R.string.dText_error_textNewMessages,1651,true).show();
            }
        } else if(id == R.id.btnOpenMessageArchive)
        {
            // Holds one entry per key of the empire's message archive, each resolved through
            // MemoryMethods.getMemoryEmpire against the remembered empires; the order follows the
            // archive map's key order.
            List<Object> list = new ArrayList<Object>();
            List<MemoryEmpire> memoryEmpires = MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires();
            for(int id2 : MainActivity.AppWorldMemory.empire.getMemory().getMessageArchive().keySet())
            {
                list.add(MemoryMethods.getMemoryEmpire(memoryEmpires,id2));
            }
            if(list.size() > 0)
            {
                new ListDialog(this,11,list).show();
            } else
            {
                new TextDialog(this,R.string.dText_error_headerNA,R.string.dText_error_textMessageArchive,1651,true).show();
            }
        }
    }

    /**
     * The menu key opens the options dialog and is consumed; any other key gets the default
     * handling.
     */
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
     * Shows help for the pressed control. Only the ranking layout and the three buttons register
     * this listener, so one branch always sets the resources; any other view would reach
     * TextDialog with -1 values. Returning true marks the long click as handled, so no short click
     * follows.
     */
    @Override
    public boolean onLongClick(View v)
    {
        int resHeader = -1;
        int resText = -1;
        int img = -1;
        int id = v.getId();
        if(id == R.id.btnOpenComposeMessage)
        {
            resHeader = R.string.helpH_aDiplomacy_openComposeMessage;
            resText = R.string.helpT_aDiplomacy_openComposeMessage;
            img = 1401;
        } else if(id == R.id.btnOpenMessageArchive)
        {
            resHeader = R.string.helpH_aDiplomacy_openMessageArchive;
            resText = R.string.helpT_aDiplomacy_openMessageArchive;
            img = 1391;
        } else if(id == R.id.btnOpenNewMessages)
        {
            resHeader = R.string.helpH_aDiplomacy_openNewMessages;
            resText = R.string.helpT_aDiplomacy_openNewMessages;
            img = 1411;
        } else if(id == R.id.layout1)
        {
            resHeader = R.string.helpH_aDiplomacy_empireRanking;
            resText = R.string.helpT_aDiplomacy_empireRanking;
            img = 1481;
        }
        new TextDialog(this,resHeader,resText,img,true).show();
        return true;
    }

}
