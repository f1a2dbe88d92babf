/*
 * Builds a read-only summary of the player's empire once, in onCreate, from the shared
 * MainActivity.AppWorldMemory state, so the figures do not refresh while the dialog is open. Four
 * stat tiles (gold, research, population, loyalty) show the current total and its change since
 * turn start, coloured by sign, and a long press on any of them opens a help TextDialog. The later
 * sections total their figures by walking the empire's settlements, armies and fleets and its turn
 * report: income, expenses and corruption; army and fleet counts and wages; leader and building
 * costs; outpost upkeep and road cost. Touches outside the dialog do not close it; the exit button
 * does.
 */
package com.norlevio.king.rising.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.process.report.ReportUpdateEmpire;
import com.norlevio.king.empires.world.empire.EmpireMemory;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;

@SuppressWarnings("CanBeFinal")
public class EmpireReportDialog extends Dialog implements 
    View.OnClickListener, View.OnLongClickListener {
    
    // FIELDS
    private Context context;
    
    public EmpireReportDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_empirereport);
        
        findViewById(R.id.btnExit).setOnClickListener(this);
        
        // set title
        ((TextView)findViewById(R.id.textHeader)).setText(R.string.dEmpireStats_header);
                
        // init vars
        Resources res = context.getResources();
        // One square size is shared by the four stat-tile icons; setCompoundDrawables draws with
        // whatever bounds a drawable already has, so each icon gets these bounds first.
        int intSize = context.getResources().getDimensionPixelSize(R.dimen.iconButtonSize);
        
        // Holds each stat's current total in turn and is reused for all four tiles.
        int pc;
        
        // Holds the turn-start snapshots that each stat's change is measured against.
        EmpireMemory memory = MainActivity.AppWorldMemory.empire.getMemory();
        
        // gold
        TextView textView = (TextView)findViewById(R.id.text1);
        // Only the four stat tiles get a long-press listener, and onLongClick maps exactly these
        // ids.
        textView.setOnLongClickListener(this);
        Drawable dr = new BitmapDrawable(res, ImageMethods.getImage(context, ImageConstants.TREASURY_50));
        dr.setBounds(new Rect(0, 0, intSize, intSize));
        textView.setCompoundDrawables(null, dr, null, null);
        pc =  MainActivity.AppWorldMemory.empire.getGold();
        // Example: 530 gold now and 500 at turn start gives +30; %+d always prints the sign, so
        // the tile reads "530" over "+30".
        int increase = pc - memory.getTurnStartGold();
        textView.setText(String.format("%d\n%+d", pc, increase));
        // A change of zero still gets the surplus colour; only a strict drop uses the deficit
        // colour.
        if (increase >= 0)
            textView.setTextColor(res.getColor(R.color.surplus));
        else 
            textView.setTextColor(res.getColor(R.color.deficit));
        
        // research
        textView = (TextView)findViewById(R.id.text2);
        textView.setOnLongClickListener(this);
        dr = new BitmapDrawable(res, ImageMethods.getImage(context, ImageConstants.RESEARCH_50));
        dr.setBounds(new Rect(0, 0, intSize, intSize));
        textView.setCompoundDrawables(null, dr, null, null);
        // The research total comes from a general helper rather than from the empire object,
        // unlike the other three stats.
        pc = GeneralMethods.getResearchTotal();
        increase = pc - memory.getTurnStartResearch();
        textView.setText(String.format("%d\n%+d", pc, increase));
        if (increase >= 0)
            textView.setTextColor(res.getColor(R.color.surplus));
        else 
            textView.setTextColor(res.getColor(R.color.deficit));
        
        // population
        textView = (TextView)findViewById(R.id.text3);
        textView.setOnLongClickListener(this);
        dr = new BitmapDrawable(res, ImageMethods.getImage(context, ImageConstants.POPULATION_50));
        dr.setBounds(new Rect(0, 0, intSize, intSize));
        textView.setCompoundDrawables(null, dr, null, null);
        pc = EmpireMethods.getTotalPopulation(MainActivity.AppWorldMemory.empire);
        increase = pc - memory.getTurnStartPopulation();
        textView.setText(String.format("%d\n%+d", pc, increase));
        if (increase >= 0)
            textView.setTextColor(res.getColor(R.color.surplus));
        else 
            textView.setTextColor(res.getColor(R.color.deficit));
        
        // loyalty
        textView = (TextView)findViewById(R.id.text4);
        textView.setOnLongClickListener(this);
        dr = new BitmapDrawable(res, ImageMethods.getImage(context, ImageConstants.LOYALTY_50));
        dr.setBounds(new Rect(0, 0, intSize, intSize));
        textView.setCompoundDrawables(null, dr, null, null);
        pc = EmpireMethods.getTotalLoyalty(MainActivity.AppWorldMemory.empire);
        increase = pc - memory.getTurnStartLoyalty();
        textView.setText(String.format("%d\n%+d", pc, increase));
        if (increase >= 0)
            textView.setTextColor(res.getColor(R.color.surplus));
        else 
            textView.setTextColor(res.getColor(R.color.deficit));
        
        // TAX AND CORRUPTION
        ImageView icon = (ImageView)findViewById(R.id.icon5);
        icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.TREASURY_BALANCE_50));
        // total tax income
        int tax = 0;
        // Settlements without population are skipped, so any tax in their log does not count
        // toward income.
        for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
            if (settlement.hasPopulations()) {
                tax += settlement.getLog().getTaxIncome();
            }
        }
        // total expenses
        ReportUpdateEmpire reportUpdate = MainActivity.AppWorldMemory.empire.getReport().getEmpireUpdate();
        // Expenses are worked out, not summed: they are whatever part of the tax the treasury did
        // not keep. Example: tax 120 while report gold moved from 500 to 530 gives 120 - 30 = 90.
        int expenses = tax - (reportUpdate.getGold() - reportUpdate.getTurnStartGold());
        int level = MainActivity.AppWorldMemory.empire.getCorruption().getCorruptionLevel();
        double corruption = MainActivity.AppWorldMemory.empire.getCorruption().getAccumulatedCorruption();
        corruption = (corruption / 100.0) * 100.0;
        // The accumulated corruption is cast to int, which drops any fraction, and is printed in
        // brackets after the level with a literal percent sign.
        String value = String.format("Total income: %d\nTotal expenses: %d\nCorruption: %d (%d%%)", tax, expenses, level, (int)corruption);
        textView = (TextView)findViewById(R.id.text5);
        textView.setText(value);
                
        // ARMIES
        icon = (ImageView)findViewById(R.id.icon6);
        icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.ARMIES_50));
        
        int armySoldiers = 0;
        int armyArmies = 0;
        int armySettlers = 0;
        int armyCost = 0;
        for (Army army : MainActivity.AppWorldMemory.empire.getArmies()) {
            armyArmies++;
            // Total strength includes settlers, so they are taken out here and counted on their
            // own; strength 50 with 5 settlers adds 45 soldiers and 5 settlers.
            armySoldiers += ArmyMethods.getTotalStrength(army) - ArmyMethods.getTotalSettlers(army);
            armySettlers += ArmyMethods.getTotalSettlers(army);
            // cost - reduced inside own settlements of certain types
            int value1 = 0;
            // Maps are indexed first by the army's level and then by its sector to find the tile
            // the army stands on.
            Location location = MainActivity.AppWorldMemory.world.getMaps().get(army.getLevel()).get(army.getSector());
            // Only a settlement owned by this empire can lower wages; a foreign settlement or none
            // at all means full wages.
            if (location.hasSettlement() && 
                    location.getSettlement().getEmpireId() == MainActivity.AppWorldMemory.empire.getId()) {
                int type = location.getSettlement().getTypeInt();
                // Types 0–4, 6 and 7 get the discount; any other type, 5 included, takes the
                // full-wage branch.
                if (type == 0 || type == 1 ||
                        type == 2 || type == 3 ||
                        type == 4 || 
                        type == 6 || type == 7) {
                    double dValue = ArmyMethods.calcArmyWages(MainActivity.AppWorldMemory.empire, army);
                    // The discounted wage is 75% cut toward zero: 130 becomes 97.5 and then 97.
                    dValue = (dValue * 0.75);
                    value1 = (int)dValue;
                }
                else {
                    value1 = ArmyMethods.calcArmyWages(MainActivity.AppWorldMemory.empire, army);
                }
            }
            else {
                value1 = ArmyMethods.calcArmyWages(MainActivity.AppWorldMemory.empire, army);
            }
            armyCost += value1;
        }
        value = String.format("Armies: %d\nSoldiers: %d; Settlers: %d\nCost: %d", 
                armyArmies, armySoldiers, armySettlers, armyCost);
        textView = (TextView)findViewById(R.id.text6);
        textView.setText(value);
        
        // FLEETS
        icon = (ImageView)findViewById(R.id.icon11);
        icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.FLEETS_50));
        
        int fleetShips = 0;
        int fleetFleets = 0;
        int fleetTransports = 0;
        int fleetCost = 0;
        for (Fleet fleet : MainActivity.AppWorldMemory.empire.getFleets()) {
            fleetFleets++;
            // As with armies, transports are taken out of the ship total so that warships and
            // transports are counted apart.
            fleetShips += FleetMethods.getTotalShips(fleet) - FleetMethods.getTotalTransports(fleet);
            fleetTransports += FleetMethods.getTotalTransports(fleet);
            // Fleet wages get no discount by location, unlike army wages above.
            fleetCost += FleetMethods.calcFleetWages(MainActivity.AppWorldMemory.empire, fleet);
        }
        value = String.format("Fleets: %d\nWarships: %d; Transport ships: %d\nCost: %d", 
                fleetFleets, fleetShips, fleetTransports, fleetCost);
        textView = (TextView)findViewById(R.id.text11);
        textView.setText(value);
        
        // Leaders
        icon = (ImageView)findViewById(R.id.icon7);
        icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.LEADERS_50));
        
        int leaders = 0;
        int cost = 0;
        
        // Leaders come from three places: army-level leaders, company leaders inside each army,
        // and settlement leaders; each adds one to the count and its data wages to the cost.
        for (Army army : MainActivity.AppWorldMemory.empire.getArmies()) {
            if (army.hasLeaders()) {
                for (Leader leader : army.getLeaders()) {
                    leaders++;
                    cost += leader.getData().wages;
                }
            }
            // Companies are scanned whether or not the army itself has leaders.
            for (Company company : army.getCompanies()) {
                if (company.hasLeader()) {
                    leaders++;
                    cost += company.getLeader().getData().wages;
                }
            }
        }
        for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
            if (settlement.hasLeaders()) {
                for (Leader leader : settlement.getLeaders()) {
                    leaders++;
                    cost += leader.getData().wages;
                }
            }
        }
        value = String.format("Leaders: %d\nCost: %d", leaders, cost);
        textView = (TextView)findViewById(R.id.text7);
        textView.setText(value);
        
        // BUILDINGS
        icon = (ImageView)findViewById(R.id.icon8);
        icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.BUILDINGS_50));
        
        int totaBuildings = 0;
        // cost still holds the leader total, so it must be reset here.
        cost = 0;
        for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
            if (settlement.hasBuildings()) {
                for (Building building : settlement.getBuildings()) {
                    // One Building entry can stand for several copies, and both the count and the
                    // gold cost scale with getNumber: 3 copies at 10 gold add 3 buildings and 30
                    // cost.
                    totaBuildings += building.getNumber();
                    cost += (building.getData().goldCost * building.getNumber());
                }
            }
        }
        value = String.format("Buildings: %d\nCost: %d", totaBuildings, cost);
        textView = (TextView)findViewById(R.id.text8);
        textView.setText(value);
        
        // OUTPOSTS
        icon = (ImageView)findViewById(R.id.icon9);
        // This icon comes from the preloaded map graphics rather than from ImageMethods.
        icon.setImageBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.OUTPOST_CASTLE));
        
        int amount = 0;
        cost = 0;
        for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
            // Every outpost adds to the count, but only castle, citadel and watchtower types add
            // upkeep from the fixed cost table; other outpost types add nothing to the cost.
            if (SettlementMethods.isOutpost(settlement)) {
                amount++;
                if (settlement.getTypeInt() == SettlementData.typeCastle) {
                    cost += SettlementData.cost[6];
                }
                else if (settlement.getTypeInt() == SettlementData.typeCitadel) {
                    cost += SettlementData.cost[7];
                }
                else if (settlement.getTypeInt() == SettlementData.typeWatchtower) {
                    cost += SettlementData.cost[5];
                }
            }
        }
        value = String.format("Outposts: %d\nCost: %d", amount, cost);
        textView = (TextView)findViewById(R.id.text9);
        textView.setText(value);
        
        // ROADS
        Bitmap road = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD3);
        // The road icon is built by layering two road map tiles onto a new transparent bitmap
        // sized from ROAD3. Both tiles are stretched to the full rect, and ROAD7 is drawn second,
        // so it sits on top.
        Bitmap newBitmap = Bitmap.createBitmap(road.getWidth(), road.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap bitmap2 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD7);
        Canvas canvas = new Canvas(newBitmap);
        Rect dstRect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        canvas.drawBitmap(road, null, dstRect, null);
        canvas.drawBitmap(bitmap2, null, dstRect, null);
        icon = (ImageView)findViewById(R.id.icon10);
        icon.setImageBitmap(newBitmap);
        // The road count is not read directly but taken as road cost / 100 with integer division,
        // so a cost of 450 shows 4 roads.
        value = String.format("Roads: %d\nCost: %d", reportUpdate.getRoadCost() / 100, reportUpdate.getRoadCost());
        textView = (TextView)findViewById(R.id.text10);
        textView.setText(value);
    }

    @Override
    public void onClick(View v) {
        // The exit button is the only view with a click listener.
        if (v.getId() == R.id.btnExit)
            dismiss();
    }

    @Override
    public boolean onLongClick(View v) {
        // Every long-press listener is on text1–text4, so one of the cases below always replaces
        // these -1 defaults.
        int rLongHeader = -1;
        int rLongText = -1;
        int image = -1;
        
        switch (v.getId()) {
            case R.id.text1:
                rLongHeader = R.string.helpH_aMap_empireTreasury;
                rLongText = R.string.helpT_aMap_empireTreasury;
                image = 1601;
                break;
            case R.id.text2:
                rLongHeader = R.string.helpH_aMap_empireResearch;
                rLongText = R.string.helpT_aMap_empireResearch;
                image = 1491;
                break;
            case R.id.text3:
                rLongHeader = R.string.helpH_aMap_empirePopulation;
                rLongText = R.string.helpT_aMap_empirePopulation;
                image = 1441;
                break;
            case R.id.text4:
                rLongHeader = R.string.helpH_aMap_empireLoyalty;
                rLongText = R.string.helpT_aMap_empireLoyalty;
                image = 1361;
                break;
        }
        // Returning true consumes the long press, so no normal click follows it.
        new TextDialog(context, rLongHeader, rLongText, image, true).show();
        return true;
    }
}
