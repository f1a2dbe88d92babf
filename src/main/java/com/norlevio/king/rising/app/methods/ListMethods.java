/*
 * Builds the row views for the game's Android lists and dialogs from game objects or small integer
 * codes. Each public builder gets its view from inflateView, directly or through an overload, then
 * fills the shared ids icon1, textHeader, textDetails and sometimes icon2. Unless the caller
 * passes VIEW_TYPE_NO_INFLATING, a fresh layout is inflated on every call and the passed-in
 * convertView is dropped. The class keeps no state of its own. It reads the global game state in
 * MainActivity.AppWorldMemory: the player's empire, the maps, the terrain data and the graphics
 * caches. It also reads the current army, fleet or settlement selection through GeneralMethods.
 */
package com.norlevio.king.rising.app.methods;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevio.king.R;
import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.app.AIInfo;
import com.norlevio.king.empires.app.SaveGameData;
import com.norlevio.king.empires.process.combat.CombatData;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.king.empires.process.orders.OrderMethods;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.orders.OrderSettleSector;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.process.report.ReportCombat;
import com.norlevio.king.empires.process.report.ReportNavalCombat;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireDiplomacy;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.History;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.LoyaltyData;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.empire.TechnologyData;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.military.SquadronMethods;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.empires.world.settlement.TerrainProject;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static row builders. Every builder returns the filled view so it can be
 * handed straight back from an adapter's getView or added to a dialog.
 */
public class ListMethods {

    /**
     * List types choose extra content: LIST_TYPE_ARCHIVE turns getEmpireView into a message count,
     * and LIST_TYPE_BARRACKS drops the position and order lines in getArmyView and getFleetView.
     * Methods that take a listType also pass it to inflateView, which reads it as a view type. So
     * 2 inflates the group layout, and 1 and 3 inflate the plain layout.
     */
    public static final int LIST_TYPE_ARCHIVE = 2;
    public static final int LIST_TYPE_BARRACKS = 3;
    public static final int LIST_TYPE_NORMAL = 1;
    /**
     * View types pick the layout in inflateView: 4 gives the dialog row, 2 the group row, and 1
     * and 3 the plain row. With 5 the caller's view is kept, so any field a builder does not set
     * shows whatever it held before.
     */
    public static final int VIEW_TYPE_GENERIC_DIALOG = 4;
    public static final int VIEW_TYPE_GENERIC_VIEW = 1;
    public static final int VIEW_TYPE_GENERIC_VIEW_CHILD = 3;
    public static final int VIEW_TYPE_GENERIC_VIEW_GROUP = 2;
    public static final int VIEW_TYPE_NO_INFLATING = 5;

    /**
     * Shows a unit ability as a text-only row. The header is the ability name as passed, and the
     * details are its description string resource. Any name outside the chain gets empty details.
     * The ability must be non-null, because the first comparison calls equals on it.
     */
    public static View getAbilityView(Context context, View convertView, int viewType, String ability)
    {
        convertView = inflateView(context, convertView, viewType);

        // GONE rather than INVISIBLE, so the text takes the icon's width in this text-only row.
        convertView.findViewById(R.id.icon1).setVisibility(View.GONE);
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(ability);

        String details;

        // Matching is exact, including case and spaces: "Beast handler" matches but "beast
        // handler" falls through to empty details. The chain stops at the first match.
        if (ability.equals("Amphibious"))
            details = context.getString(R.string.ability_amphibious_description);
        else if (ability.equals("Archer"))
            details = context.getString(R.string.ability_archer_description);
        else if (ability.equals("Beast handler"))
            details = context.getString(R.string.ability_beast_description);
        else if (ability.equals("Boarding"))
            details = context.getString(R.string.ability_boarding_description);
        else if (ability.equals("Cavalry"))
            details = context.getString(R.string.ability_cavalry_description);
        else if (ability.equals("Cave runner"))
            details = context.getString(R.string.ability_cave_description);
        else if (ability.equals("Charge"))
            details = context.getString(R.string.ability_charge_description);
        else if (ability.equals("Cheap construction"))
            details = context.getString(R.string.ability_cheap_description);
        else if (ability.equals("Conquered settler"))
            details = context.getString(R.string.ability_conquered_description);
        else if (ability.equals("Corridors"))
            details = context.getString(R.string.ability_corridors_description);
        else if (ability.equals("Deer rider"))
            details = context.getString(R.string.ability_deer_description);
        else if (ability.equals("Demon"))
            details = context.getString(R.string.ability_demon_description);
        else if (ability.equals("Discipline"))
            details = context.getString(R.string.ability_discipline_description);
        else if (ability.equals("Elephant"))
            details = context.getString(R.string.ability_elephant_description);
        else if (ability.equals("Engineer"))
            details = context.getString(R.string.ability_engineer_description);
        else if (ability.equals("Fearless"))
            details = context.getString(R.string.ability_fearless_description);
        else if (ability.equals("Flying"))
            details = context.getString(R.string.ability_flying_description);
        else if (ability.equals("Footmen"))
            details = context.getString(R.string.ability_footmen_description);
        else if (ability.equals("Forested"))
            details = context.getString(R.string.ability_forested_description);
        else if (ability.equals("Galley"))
            details = context.getString(R.string.ability_galley_description);
        else if (ability.equals("Goblin warriors"))
            details = context.getString(R.string.ability_goblin_description);
        else if (ability.equals("Heavy armour"))
            details = context.getString(R.string.ability_heavy_description);
        else if (ability.equals("Hills"))
            details = context.getString(R.string.ability_hills_description);
        else if (ability.equals("Holy"))
            details = context.getString(R.string.ability_holy_description);
        else if (ability.equals("Marine"))
            details = context.getString(R.string.ability_marine_description);
        else if (ability.equals("Monk"))
            details = context.getString(R.string.ability_monk_description);
        else if (ability.equals("Moranth munitions"))
            details = context.getString(R.string.ability_moranth_description);
        else if (ability.equals("Ogre"))
            details = context.getString(R.string.ability_ogre_description);
        else if (ability.equals("Open"))
            details = context.getString(R.string.ability_open_description);
        else if (ability.equals("Pathfinder"))
            details = context.getString(R.string.ability_pathfinder_description);
        else if (ability.equals("Pike"))
            details = context.getString(R.string.ability_pike_description);
        else if (ability.equals("Recruit"))
            details = context.getString(R.string.ability_recruit_description);
        else if (ability.equals("Retarget"))
            details = context.getString(R.string.ability_retarget_description);
        else if (ability.equals("Saddle"))
            details = context.getString(R.string.ability_saddle_description);
        else if (ability.equals("Sapper"))
            details = context.getString(R.string.ability_sapper_description);
        else if (ability.equals("Scout"))
            details = context.getString(R.string.ability_scout_description);
        else if (ability.equals("Settler"))
            details = context.getString(R.string.ability_settler_description);
        else if (ability.equals("Siege"))
            details = context.getString(R.string.ability_siege_description);
        else if (ability.equals("Skirmisher"))
            details = context.getString(R.string.ability_skirmish_description);
        else if (ability.equals("Spider rider"))
            details = context.getString(R.string.ability_spider_description);
        else if (ability.equals("Tactics"))
            details = context.getString(R.string.ability_tactics_description);
        else if (ability.equals("Transport"))
            details = context.getString(R.string.ability_transport_description);
        else if (ability.equals("Undead"))
            details = context.getString(R.string.ability_undead_description);
        else if (ability.equals("Unliving"))
            details = context.getString(R.string.ability_unliving_description);
        else if (ability.equals("Windrunner"))
            details = context.getString(R.string.ability_wind_description);
        else
            details = "";

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for a running AI player: the empire's name, with its race image from
     * ImageMethods.getRaceBitmapId.
     */
    public static View getAiView(Context context, View convertView, int listType, AI ai)
    {
        convertView = inflateView(context, convertView, listType);

        // The details are set to an empty string on purpose, so that a reused view (view type 5)
        // does not keep text from an earlier row.
        Empire empire = ai.getEmpire();
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(empire.getName());
        ((TextView)convertView.findViewById(R.id.textDetails)).setText("");
        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageMethods.getRaceBitmapId(empire.getRace().race)));

        return convertView;
    }

    /**
     * Row for an AI being set up before a game. The race, religion and bonus indices from AIInfo
     * index straight into WorldData.race, WorldData.religions and Empire.BONUS_TYPES, so they must
     * be valid positions in those arrays.
     */
    public static View getAiView(Context context, View convertView, int listType, AIInfo aiInfo)
    {
        convertView = inflateView(context, convertView, listType);

        // A null or empty name is shown as the localized "random" text instead, so a blank name
        // field still gives a readable header.
        String name = aiInfo.getName() != null && !aiInfo.getName().equals("") ? aiInfo.getName() : context.getString(R.string.dEditAi_textRandom);
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(String.format("Name: %s", name));
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("Race: %s\nReligion: %s\nBonus: %s", WorldData.race[aiInfo.getRace()],
                WorldData.religions[aiInfo.getReligion()], Empire.BONUS_TYPES[aiInfo.getBonus()]));
        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageMethods.getRaceBitmapId(aiInfo.getRace())));

        return convertView;
    }

    /**
     * Builds one entry of the army order menu for the army currently selected through
     * GeneralMethods.getArmy. orderType picks the icon id, the header and the details resources.
     * For orders that can already be pending, it also decides whether to show the accept tick in
     * icon2. Codes 3, 4, 10, 13 and 14 never get a tick. Codes 2 and 12 format a road level into
     * their details text.
     */
    public static View getArmyOrderView(Context context, View convertView, int listType, int orderType)
    {
        convertView = inflateView(context, convertView, listType);

        // Icon, header and details stay -1 until the branch for orderType assigns them. They are
        // read only after the chain.
        int icon = -1;
        int header = -1;
        int details = -1;
        boolean selected = false;
        // Fetched once up front, because most branches below look at the same army's orders,
        // project, garrison flag, move sequence or position.
        Army army = GeneralMethods.getArmy();

        // The watchtower order counts as selected when any order in the army's pending list is an
        // OrderBuildWatchtower. The list is found under the key OrderMethods.getOrderKey builds
        // from the player's empire and this army.
        if (orderType == 1)
        {
            icon = 1030;
            header = R.string.dArmyMenu_buildOutpostHeader;
            details = R.string.dArmyMenu_buildOutpostText;

            selected = false;
            // containsKey is checked before get, so an army with no entry in the orders map simply
            // stays unselected. The scan breaks at the first matching order, so duplicates do not
            // matter.
            if (MainActivity.AppWorldMemory.empire.getOrders().containsKey(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army)))
            {
                List<Order> orders = MainActivity.AppWorldMemory.empire.getOrders().get(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army));
                for (Order order : orders)
                {
                    if (order instanceof OrderBuildWatchtower)
                    {
                        selected = true;
                        break;
                    }
                }
            }
        }
        else if (orderType == 2)
        {
            icon = 1620;
            header = R.string.dArmyMenu_buildRoadHeader;
            details = R.string.dArmyMenu_buildRoadText;

            selected = false;
            // Road building is shown as selected when the army's current project has type 3. Order
            // 12 checks the same type, so both road rows show the tick together.
            if (army.hasProject())
                if (army.getProject().getType() == 3)
                    selected = true;
        }
        else if (orderType == 3)
        {
            icon = 1640;
            header = R.string.dArmyMenu_changeNameHeader;
            details = R.string.dArmyMenu_changeNameText;
        }
        else if (orderType == 4)
        {
            icon = 1040;
            header = R.string.dArmyMenu_disbandHeader;
            details = R.string.dArmyMenu_disbandText;
        }
        else if (orderType == 13)
        {
            icon = 1831;
            header = R.string.dArmyMenu_embarkHeader;
            details = R.string.dArmyMenu_embarkText;
        }
        else if (orderType == 14)
        {
            icon = 1831;
            header = R.string.dArmyMenu_disembarkHeader;
            details = R.string.dArmyMenu_disembarkText;
        }
        else if (orderType == 5)
        {
            selected = false;
            // The cave order is selected only when the move sequence is non-null and exactly equal
            // to the string "0". The null check comes first, so an army without a sequence stays
            // unselected.
            if (army.getMoveSequence() != null && army.getMoveSequence().equals("0"))
                selected = true;

            icon = 1050;
            header = R.string.dArmyMenu_enterCaveHeader;
            details = R.string.dArmyMenu_enterCaveText;
        }
        else if (orderType == 6)
        {
            // The garrison row reflects the army's garrison flag directly, with no lookup in the
            // orders map.
            selected = army.getGarrison();

            icon = 1060;
            header = R.string.dArmyMenu_garrisonHeader;
            details = R.string.dArmyMenu_garrisonText;
        }
        else if (orderType == 7)
        {
            selected = false;
            // The pillage row uses the same pending-order scan as the watchtower row, this time
            // looking for an OrderPillageTerrain.
            if (MainActivity.AppWorldMemory.empire.getOrders().containsKey(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army)))
            {
                List<Order> orders = MainActivity.AppWorldMemory.empire.getOrders().get(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army));
                for (Order order : orders)
                {
                    if (order instanceof OrderPillageTerrain)
                    {
                        selected = true;
                        break;
                    }
                }
            }

            icon = 1630;
            header = R.string.dArmyMenu_pillageHeader;
            details = R.string.dArmyMenu_pillageText;
        }
        else if (orderType == 8)
        {
            selected = false;
            // The reinforce row is ticked when the army's project has type 5.
            if (army.hasProject())
                if (army.getProject().getType() == 5)
                    selected = true;

            icon = 1090;
            header = R.string.dArmyMenu_reinforceHeader;
            details = R.string.dArmyMenu_reinforceText;
        }
        else if (orderType == 9)
        {
            selected = false;
            // The settle row is ticked when the army's pending orders include an
            // OrderSettleSector.
            if (MainActivity.AppWorldMemory.empire.getOrders().containsKey(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army)))
            {
                List<Order> orders = MainActivity.AppWorldMemory.empire.getOrders().get(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army));
                for (Order order : orders)
                {
                    if (order instanceof OrderSettleSector)
                    {
                        selected = true;
                        break;
                    }
                }
            }

            icon = 1100;
            header = R.string.dArmyMenu_settleHeader;
            details = R.string.dArmyMenu_settleText;
        }
        else if (orderType == 10)
        {
            icon = 1110;
            header = R.string.dArmyMenu_transferHeader;
            details = R.string.dArmyMenu_transferText;
        }
        else if(orderType == 11)
        {
            selected = false;
            if (army.hasProject())
            {
                // Either project type 1 or 2 ticks the upgrade row, so both upgrade projects share
                // one menu entry.
                int type = army.getProject().getType();
                if (type == 1 || type == 2)
                    selected = true;
            }

            // Reads the settlement at the army's level and sector from the world memory, so this
            // order must only be offered where such a settlement exists. A watchtower gets the
            // castle wording; any other settlement type gets the citadel wording. Both cases use
            // the same header.
            if (MainActivity.AppWorldMemory.maps.get(army.getLevel()).get(army.getSector()).getSettlement().getTypeInt() == SettlementData.typeWatchtower)
            {
                icon = 1010;
                header = R.string.dArmyMenu_upgradeOutpostHeader;
                details = R.string.dArmyMenu_upgradeOutpostTextCastle;
            }
            else
            {
                icon = 1020;
                header = R.string.dArmyMenu_upgradeOutpostHeader;
                details = R.string.dArmyMenu_upgradeOutpostTextCitadel;
            }
        }
        else if (orderType == 12)
        {
            selected = false;
            if (army.hasProject())
                if (army.getProject().getType() == 3)
                    selected = true;

            icon = 1620;
            header = R.string.dArmyMenu_upgradeRoadHeader;
            details = R.string.dArmyMenu_upgradeRoadText;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(header);
        // Both road orders use a details string that takes one integer argument, the road level
        // they would produce. Every other order's details resource is set as is.
        if (orderType == 2 ||
                orderType == 12)
        {
            // Road level depends on the researched road technologies
            int roadLevel = 3;
            // RB03 is checked before RB02, so the highest researched technology wins. An empire
            // with both gets 5, one with only RB02 gets 4, and one with neither gets 3.
            if (EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "RB03"))
                roadLevel = 5;
            else if (EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "RB02"))
                roadLevel = 4;

            ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format(context.getString(details), roadLevel));
        }
        else
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);
        ((ImageView)convertView.findViewById(R.id.icon2)).setBackgroundResource(R.drawable.icon_accept);

        // INVISIBLE rather than GONE keeps icon2's space, so ticked and unticked rows line up.
        if (selected)
            convertView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Row for one of the player's armies. The header is the army name, and the details give its
     * company count and total strength. Outside the barracks list, a second line shows either the
     * fleet it is embarked on, or its move points and current order. The icon comes from the army
     * converted into its memory form by MemoryMethods.convertArmy.
     */
    public static View getArmyView(Context context, View convertView, int listType, Army army)
    {
        String details;
        convertView = inflateView(context, convertView, listType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getArmyBitmap(context, MemoryMethods.convertArmy(army), 2));

        // Id -1 marks the entry a list offers for creating a new army. It gets fixed resource
        // texts instead of company data.
        if (army.getId() == -1)
        {
            ((TextView)convertView.findViewById(R.id.textHeader)).setText(R.string.dList_headerNewArmy);
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(R.string.dList_textNewArmy);
        }
        else
        {
            ((TextView)convertView.findViewById(R.id.textHeader)).setText(army.getName());
            // Both counts are passed through TextMethods.correctSpelling with their own numbers,
            // so the noun forms follow each value separately. For example, 1 company and 120 men
            // get different forms.
            details = String.format("%d %s (%d %s)",
                    army.getCompanies().size(),
                    TextMethods.correctSpelling(context, context.getString(R.string.word_company), army.getCompanies().size(), false),
                    ArmyMethods.getTotalStrength(army),
                    TextMethods.correctSpelling(context, context.getString(R.string.word_man), ArmyMethods.getTotalStrength(army), false));

            // The barracks list shows only the size line. The position-dependent second line is
            // added only in other lists.
            if (listType != LIST_TYPE_BARRACKS)
            {
                // For an embarked army, every player fleet holding armies is searched. Each army
                // is compared by reference, not by equality. The break leaves only the inner loop,
                // so the outer loop keeps going over the remaining fleets. An army that is not
                // embarked instead shows its move points padded to two characters by %2d, followed
                // by the order text from TextMethods.getArmyOrder.
                if (army.getEmbarked())
                {
                    for (Fleet fleet : MainActivity.AppWorldMemory.empire.getFleets())
                    {
                        if (fleet.hasArmies())
                            for (Army armyEmbarked : fleet.getArmies())
                                if (army == armyEmbarked)
                                {
                                    details += String.format("\n%s %s", context.getString(R.string.list_army_textEmbarkedOn), fleet.getName());
                                    break;
                                }
                    }
                }
                else
                    details += String.format("\n%s: %2d;\t%s: %s",
                            context.getString(R.string.list_army_textMP),
                            army.getMovePoints(),
                            context.getString(R.string.list_army_textOrder),
                            TextMethods.getArmyOrder(context, army));
            }

            ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);
        }

        return convertView;
    }

    /**
     * Row for an army known from the empire's memory rather than owned by it. Only the name, the
     * icon and one count line are shown.
     */
    public static View getArmyView(Context context, View convertView, int listType, MemoryArmy army)
    {
        String details;
        convertView = inflateView(context, convertView, listType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getArmyBitmap(context, army, 2));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(army.getName());

        // Adds up the values of the remembered companies map. For example, values 2 and 3 give 5,
        // which is printed with the company word spelled for 5.
        int count = 0;
        for (int strength : army.getCompanies().values())
            count += strength;

        details = String.format("%d %s",
                count,
                TextMethods.correctSpelling(context, context.getString(R.string.word_company), count, false));

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Wraps the static building data in a Building with number 1, so the catalogue row is built by
     * the same code as an owned building.
     */
    public static View getBuildingDataView(Context context, View convertView, int viewType, BuildingData buildingData)
    {
        return getBuildingView(context, convertView, viewType, new Building(buildingData, 1));
    }

    /**
     * Row for a building a settlement owns. The header carries a count prefix only for more than
     * one copy, and the upkeep in the details is scaled by the number owned.
     */
    public static View getBuildingView(Context context, View convertView, int viewType, Building building)
    {
        convertView = inflateView(context, convertView, viewType);
        BuildingData buildingData = building.getData();

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getBuildingBitmap(context, buildingData));

        // With 3 copies and a goldCost of 2, the header reads "3 " plus the name and the upkeep
        // shows 6. With a single copy the prefix stays empty.
        String count = "";
        if (building.getNumber() > 1)
            count = building.getNumber() + " ";

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(String.format("%s%s", count, buildingData.name));
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("%s%s: %d",
                TextMethods.getBuildingAbilities(buildingData, building.getNumber(), false), context.getString(R.string.text_upkeep), buildingData.goldCost * building.getNumber()));

        return convertView;
    }

    /**
     * Builds a fresh ProductionItem from the building's race, name and turnsToBuild, so a building
     * not yet queued is shown the same way as a queued one.
     */
    public static View getBuildingProductionItemView(Context context, View convertView, int viewType, BuildingData buildingData)
    {
        return getBuildingProductionItemView(context, convertView, viewType, new ProductionItem(buildingData.race, buildingData.name, buildingData.turnsToBuild));
    }

    /**
     * Row for a building in a production queue or picker. The header and icon come from the
     * building data found by the item's type name. The details show abilities, upkeep, turns to
     * finish, how many the current settlement already has and, where it applies, its build limit.
     * The settlement is the one selected through GeneralMethods.getSettlement.
     */
    public static View getBuildingProductionItemView(Context context, View convertView, int viewType, ProductionItem item)
    {
        convertView = inflateView(context, convertView, viewType);

        BuildingData buildingData = GeneralMethods.getBuildingData(item.getType());

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getBuildingBitmap(context, buildingData));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(buildingData.name);

        String limit = "";
        // Buildings with an "Effect" ability get no limit line at all, whatever their limit value.
        if (!buildingData.abilities.containsKey("Effect"))
        {
            String text = "";
            // Limit 2 means one per empire, 1 one per settlement, and 0 unbuildable. Any other
            // value leaves the text empty, and the empty check below then drops the line.
            if (buildingData.limit == 2)
                text = context.getString(R.string.building_textLimitEmpire);
            else if (buildingData.limit == 1)
                text = context.getString(R.string.building_textLimitSettlement);
            else if (buildingData.limit == 0)
                text = context.getString(R.string.building_textLimitUnbuildable);

            if (!text.equals(""))
                limit = String.format("\n%s %s", context.getString(R.string.building_textLimit), text);
        }

        Settlement settlement = GeneralMethods.getSettlement();
        // The settlement's building construction value is the points produced per turn. The
        // division below needs it to be non-zero.
        int baseProduction = SettlementMethods.getBuildingConstructionValue(settlement);
        int production;

        // On the first turn, a building with a "TurnsToBuild" ability needs base production times
        // that factor. For example, base 4 with factor 2.5 needs 10 points. In every other case
        // the item's getTurnsLeft() holds the remaining points.
        if (item.getFirstTurn() && buildingData.abilities.containsKey("TurnsToBuild"))
            production = (int)(baseProduction * buildingData.abilities.get("TurnsToBuild"));
        else
            production = item.getTurnsLeft();

        // Integer division plus one for any remainder rounds up. With 10 points at 4 per turn, 10
        // / 4 is 2 with a remainder of 2, so 3 turns are shown.
        int turns = production / baseProduction;
        if (production % baseProduction != 0)
            turns += 1;

        // The loop does not stop at a match, so if several entries share the type name the last
        // one's number is shown. No match leaves 0.
        int count = 0;
        if (settlement.hasBuildings())
        {
            for (Building building : settlement.getBuildings())
            {
                if (building.getData().name.equals(item.getType()))
                {
                    count = building.getNumber();
                }
            }
        }

        // Each building is described with its number fixed at 1, so the abilities and upkeep shown
        // are for a single copy, unlike getBuildingView.
        String text = String.format("%s\n%s: %d. %s %d. %s %d%s",
                TextMethods.getBuildingAbilities(buildingData, 1, false), context.getString(R.string.text_upkeep), buildingData.goldCost,
                context.getString(R.string.building_textTurns), turns,
                context.getString(R.string.building_textBuilt), count,
                limit);

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(text);

        return convertView;
    }

    /**
     * Catalogue row for a company type: its race and movement. With type 3 it adds how many
     * companies of that race and type the player's armies hold.
     */
    public static View getCompanyDataView(Context context, View convertView, int viewType, int type, CompanyData companyData)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getCompanyBitmap(MainActivity.AppWorldMemory.empire.getId(), companyData));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(companyData.type);

        String details = String.format("%s %s.",
                WorldData.race[EmpireMethods.getCompanyDataRace(companyData)],
                GeneralMethods.getCompanyMovement(companyData));

        // Counts across every player army, matching both race and type name. It counts companies,
        // not men, so two half-strength companies count as 2.
        if (type == 3)
        {
            int count = 0;
            for (Army army : MainActivity.AppWorldMemory.empire.getArmies())
                for (Company company : army.getCompanies())
                    if (company.getData().race == companyData.race && company.getData().type.equals(companyData.type))
                        count++;

            details += String.format("\n%d built %s", count, TextMethods.correctSpelling(context, context.getString(R.string.word_company), count, false));
        }

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for one company in an army: type, strength, movement type, and optional leader, level
     * and status lines.
     */
    public static View getCompanyView(Context context, View convertView, int viewType, Company company)
    {
        convertView = inflateView(context, convertView, viewType);
        CompanyData companyData = company.getData();

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getCompanyBitmap(MainActivity.AppWorldMemory.empire.getId(), companyData));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(companyData.type);

        String details = String.format("%d %s",
                company.getStrength(),
                CompanyMethods.getMovementType(company));

        // The leader line names the leader's type before its personal name, e.g. "Led by" followed
        // by the type and the name.
        if (company.hasLeader())
        {
            Leader leader = company.getLeader();
            details += String.format("\nLed by %s %s", leader.getData().type, leader.getName());
        }

        // The level and status line is added only when at least one of the two is non-zero. Each
        // part then appears only for its own non-zero value, with a tab after the level.
        if (CompanyMethods.getLevel(company) > 0 || company.getMorale() != 0)
        {
            details += "\n";
            if (CompanyMethods.getLevel(company) > 0)
                details += String.format("Level: %d\t", CompanyMethods.getLevel(company));
            if (company.getMorale() != 0)
                details += String.format("Status: %s", company.getMorale());
        }

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Builds a ProductionItem from the company data's race, type and buildTime, so an unqueued
     * company uses the queued-item view.
     */
    public static View getCompanyProductionItemView(Context context, View convertView, int viewType, CompanyData companyData)
    {
        ProductionItem item = new ProductionItem(companyData.race, companyData.type, companyData.buildTime);

        return getCompanyProductionItemView(context, convertView, viewType, item);
    }

    /**
     * Row for a company in production. It looks up the company data for the item's race and type
     * in the player's empire, then shows the cost, the upkeep and either the turns left or that
     * production has stopped.
     */
    public static View getCompanyProductionItemView(Context context, View convertView, int viewType, ProductionItem item)
    {
        convertView = inflateView(context, convertView, viewType);

        CompanyData companyData = GeneralMethods.getCompanyData(MainActivity.AppWorldMemory.empire, item.getRace(), item.getType());
        // When no company data matches, only an error text is set and the method returns early.
        // The icon and header keep whatever the layout holds.
        if (companyData == null)
        {
            ((TextView)convertView.findViewById(R.id.textDetails)).setText ("An error occured here. For some reason the company production view haven't been updated correctly.");
            return convertView;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getCompanyBitmap(MainActivity.AppWorldMemory.empire.getId(), companyData));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(item.getType());

        String details = String.format("%s %s.",
                WorldData.race[EmpireMethods.getCompanyDataRace(companyData)],
                GeneralMethods.getCompanyMovement(companyData));

        String production;

        Settlement settlement = GeneralMethods.getSettlement();
        int baseProductionValue = SettlementMethods.getCompanyConstructionValue(settlement);

        // Turns are computed only for a positive construction value, which also keeps the division
        // from seeing zero. The stable bonus is added only inside this branch, so a settlement
        // with no company production stays halted even if it has a stable.
        if (baseProductionValue > 0)
        {
            // Stable increases production of cavalry and flying military units
            if (companyData.abilities.contains("Cavalry") || companyData.abilities.contains("Flying"))
                baseProductionValue += SettlementMethods.getStableConstructionValue(settlement);

            // Rounds up as in the building view. For example, 9 points left at 4 per turn, or at 3
            // plus a stable's 1, gives 2 turns and a remainder, so 3 turns.
            int turns = item.getTurnsLeft() / baseProductionValue;
            if (item.getTurnsLeft() % baseProductionValue != 0)
                turns += 1;

            production = "Turns: " + turns;
        }
        else
            production = "Production halted";

        details += String.format(" Cost: %d. Upkeep: %d. %s", companyData.buildCost, companyData.wages, production);

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Text-only row for a difficulty choice. Codes 1 to 4 map to resources numbered 0 to 3. Any
     * other code leaves name and text null.
     */
    public static View getDifficultyView(Context context, View convertView, int viewType, int difficulty)
    {
        convertView = inflateView(context, convertView, viewType);
        String name = null;
        String text = null;

        convertView.findViewById(R.id.icon1).setVisibility(View.GONE);

        if (difficulty == 1)
        {
            name = context.getString(R.string.difficulty_0_name);
            text = context.getString(R.string.difficulty_0_text);
        }
        else if (difficulty == 2)
        {
            name = context.getString(R.string.difficulty_1_name);
            text = context.getString(R.string.difficulty_1_text);
        }
        else if (difficulty == 3)
        {
            name = context.getString(R.string.difficulty_2_name);
            text = context.getString(R.string.difficulty_2_text);
        }
        else if (difficulty == 4)
        {
            name = context.getString(R.string.difficulty_3_name);
            text = context.getString(R.string.difficulty_3_text);
        }

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(name);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(text);

        return convertView;
    }

    /**
     * Row for a movement direction. Codes 1 to 8 alternate between two base images: odd codes use
     * SWORD_POINT_1_50 and even codes SWORD_POINT_2_50. Each pair is turned a further 90 degrees,
     * so code 6 is the second image rotated 180 degrees. Code 0 uses the cached green move dot
     * from AppLayoutMemory.mapGraphics. Only the details text is set; the header is not touched.
     */
    public static View getDirectionView(Context context, View convertView, int viewType, int direction)
    {
        convertView = inflateView(context, convertView, viewType);

        // Two base images, rotated in steps of 90 degrees
        if (direction == 1)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_1_50));
        else if (direction == 2)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_2_50));
        else if (direction == 3)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getRotatedBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_1_50), 90));
        else if (direction == 4)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getRotatedBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_2_50), 90));
        else if (direction == 5)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getRotatedBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_1_50), 180));
        else if (direction == 6)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getRotatedBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_2_50), 180));
        else if (direction == 7)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getRotatedBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_1_50), 270));
        else if (direction == 8)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getRotatedBitmap(ImageMethods.getImage(context, ImageConstants.SWORD_POINT_2_50), 270));
        else if (direction == 0)
            ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.MOVE_DOT_GREEN));

        // The label comes from MapMethods.getDirectionString for the same code, so the text and
        // the icon stay tied to one numbering.
        String directionString = MapMethods.getDirectionString(direction);

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(directionString);

        return convertView;
    }

    /**
     * Row for a known foreign empire. viewType controls inflation while listType controls the
     * content, so the same empire can appear in the archive and in diplomacy lists. The icon is
     * taken from the empire graphics cache, keyed first by empire id and then by the same fixed
     * key getMessageView uses.
     */
    public static View getEmpireView(Context context, View convertView, int viewType, int listType, MemoryEmpire empire)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(MainActivity.AppWorldMemory.empireGraphics.get(empire.getId()).get(10001));
        String details;
        String header = empire.getName();

        if (listType == LIST_TYPE_ARCHIVE)
        {
            // The archive count reads the message list stored under this empire's id, so the
            // archive must hold an entry for every empire this list shows.
            int count = MainActivity.AppWorldMemory.empire.getMemory().getMessageArchive().get(empire.getId()).size();
            details = String.format("%d %s", count, TextMethods.correctSpelling(context, "message", count, false));
        }
        else
        {
            details = String.format("Religion: %s\n", WorldData.religions[empire.getReligion()]);
            details += "Diplomatic status: ";

            EmpireDiplomacy diplomacy = MainActivity.AppWorldMemory.empire.getDiplomacy();
            // Alliance membership is checked before non-aggression pacts. An empire listed in both
            // therefore shows "Ally", and any empire in neither shows "War".
            if (diplomacy.hasAlliance() && diplomacy.getAlliance().getMembers().contains(empire.getId()))
                details += "Ally";
            else if (diplomacy.hasNonAgressionPacts() && diplomacy.getNonAggressionPacts().contains(empire.getId()))
                details += "NAP";
            else
                details += "War";
        }

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(header);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for one of the player's fleets. Its details cover squadron and ship counts, damage, move
     * points and order, embarked armies and, outside the barracks list, the settlement it is
     * docked in. Id -1 is the entry for creating a new fleet and gets fixed resource texts.
     */
    public static View getFleetView(Context context, View convertView, int listType, Fleet fleet)
    {
        convertView = inflateView(context, convertView, listType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getFleetBitmap(context, MemoryMethods.convertFleet(fleet), 2));

        if (fleet.getId() == -1)
        {
            ((TextView)convertView.findViewById(R.id.textHeader)).setText(R.string.dList_headerNewFleet);
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(R.string.dList_textNewFleet);
        }
        else
        {
            ((TextView)convertView.findViewById(R.id.textHeader)).setText(fleet.getName());

            // The damage sentence is left empty for an undamaged fleet. The format still adds ". "
            // after the counts.
            String damagedText;
            if (FleetMethods.isUndamaged(fleet))
                damagedText = "";
            else
                damagedText = "Ships in the fleet are damaged.";

            String details = String.format("%d %s (%d %s). %s",
                    fleet.getSquadrons().size(),
                    TextMethods.correctSpelling(context, context.getString(R.string.word_squadron), fleet.getSquadrons().size(), false),
                    FleetMethods.getTotalShips(fleet),
                    TextMethods.correctSpelling(context, context.getString(R.string.word_ship), FleetMethods.getTotalShips(fleet), false),
                    damagedText);

            // Move points are padded to two characters, matching the army rows so that the order
            // text lines up.
            details += String.format("\n%s: %2d;\t%s: %s",
                    context.getString(R.string.list_fleet_textMP), fleet.getMovePoints(),
                    context.getString(R.string.list_fleet_textOrder), TextMethods.getFleetOrder(context, fleet));

            String embarked = "";
            if (fleet.hasArmies())
            {
                embarked += "\nEmbarked armies: ";
                // The separator starts empty and becomes ", " after the first army. Two armies
                // print as "A (2 companies), B (1 company)", with no leading or trailing comma.
                String separator = "";
                for (Army army : fleet.getArmies())
                {
                    embarked += String.format("%s%s (%d %s)", separator, army.getName(), army.getCompanies().size(), TextMethods.correctSpelling(context, context.getString(R.string.word_company), army.getCompanies().size(), false));
                    separator = ", ";
                }
            }

            details += embarked;

            if (listType != LIST_TYPE_BARRACKS)
            {
                // A fleet counts as docked when it shares both level and sector with one of the
                // player's settlements. The break stops at the first match, so at most one docking
                // line is added.
                for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements())
                    if (fleet.getLevel() == settlement.getLevel() && fleet.getSector().equals(settlement.getSector()))
                    {
                        details += String.format("\n%s %s",
                                context.getString(R.string.text_dockedIn),
                                settlement.getName());
                        break;
                    }
            }

            ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);
        }

        return convertView;
    }

    /**
     * Builds one entry of the fleet order menu for the fleet from GeneralMethods.getFleet. Only
     * the repair entry can show the accept tick, and only while the fleet's project has type 6.
     */
    public static View getFleetOrderView(Context context, View convertView, int listType, int orderType)
    {
        convertView = inflateView(context, convertView, listType);

        int icon = -1;
        int header = -1;
        int details = -1;
        // Although it starts true, every branch and the final else set it to false first, so only
        // the repair check below can leave it true.
        boolean selected = true;
        Fleet fleet = GeneralMethods.getFleet();

        if (orderType == 1)
        {
            selected = false;

            icon = 1640;
            header = R.string.dFleetMenu_changeNameHeader;
            details = R.string.dFleetMenu_changeNameText;
        }
        else if (orderType == 2)
        {
            selected = false;

            icon = 1811;
            header = R.string.dFleetMenu_disbandHeader;
            details = R.string.dFleetMenu_disbandText;
        }
        else if (orderType == 3)
        {
            selected = false;
            if (fleet.hasProject())
                if (fleet.getProject().getType() == 6)
                    selected = true;

            icon = 1801;
            header = R.string.dFleetMenu_repairHeader;
            details = R.string.dFleetMenu_repairText;
        }
        else if (orderType == 4)
        {
            selected = false;

            icon = 1791;
            header = R.string.dFleetMenu_transferHeader;
            details = R.string.dFleetMenu_transferText;
        }
        else
            selected = false;

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(header);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);
        ((ImageView)convertView.findViewById(R.id.icon2)).setBackgroundResource(R.drawable.icon_accept);

        if (selected)
            convertView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.icon2).setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Row for a fleet known from memory. It adds up the values of the remembered squadrons map and
     * labels the total with the squadron word.
     */
    public static View getFleetView(Context context, View convertView, int listType, MemoryFleet fleet)
    {
        String details;
        convertView = inflateView(context, convertView, listType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getFleetBitmap(context, fleet, 2));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(fleet.getName());

        int count = 0;
        for (int strength : fleet.getSquadrons().values())
            count += strength;

        details = String.format("%d %s",
                count,
                TextMethods.correctSpelling(context, context.getString(R.string.word_squadron), count, false));

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * One entry of the main game menu. Options 1 to 5 use fixed icon ids, while 6 and 7 take their
     * icon ids from ImageMethods for the current season and weather, so those two icons follow the
     * game state.
     */
    public static View getGameMenuOptionView(Context context, View convertView, int listType, int option)
    {
        convertView = inflateView(context, convertView, listType);

        int icon = -1;
        int header = -1;
        int details = -1;

        if (option == 1)
        {
            icon = 1120;
            header = R.string.dMenu_barracksHeader;
            details = R.string.dMenu_barracksText;
        }
        else if (option == 2)
        {
            icon = 1210;
            header = R.string.dMenu_diplomacyHeader;
            details = R.string.dMenu_diplomacyText;
        }
        else if (option == 3)
        {
            icon = 1330;
            header = R.string.dMenu_historyHeader;
            details = R.string.dMenu_historyText;
        }
        else if (option == 4)
        {
            icon = 1490;
            header = R.string.dMenu_researchHeader;
            details = R.string.dMenu_researchText;
        }
        else if (option == 5)
        {
            icon = 1500;
            header = R.string.dMenu_savegameHeader;
            details = R.string.dMenu_savegameText;
        }
        else if (option == 6)
        {
            icon = ImageMethods.getSeasonBitmapId();
            header = R.string.dMenu_seasonHeader;
            details = R.string.dMenu_seasonText;
        }
        else if (option == 7)
        {
            icon = ImageMethods.getWeatherBitmapId();
            header = R.string.dMenu_weatherHeader;
            details = R.string.dMenu_weatherText;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(header);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Text-only row for one turn of the empire's history. The header is centred, and the body text
     * comes from TextMethods.getHistoryText.
     */
    public static View getHistoryView(Context context, View convertView, int viewType, History history)
    {
        convertView = inflateView(context, convertView, viewType);

        convertView.findViewById(R.id.icon1).setVisibility(View.GONE);
        ((TextView)convertView.findViewById(R.id.textHeader)).setText("Turn " + history.turn);
        ((TextView)convertView.findViewById(R.id.textHeader)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(TextMethods.getHistoryText(context, history));

        return convertView;
    }

    /**
     * Row for a land combat report. The report's level indexes WorldData.mapNames for the first
     * line, and the second reads as the attacking side attacks the defending side.
     */
    public static View getLandCombatView(Context context, View convertView, int viewType, ReportCombat report)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageConstants.COMBAT_LAND_50));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText("Land combat");

        String details = String.format("%s\n%s attacks %s", WorldData.mapNames[report.getLevel()], report.getAttSide(), report.getDefSide());

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for a hired leader, with the leader's name as header and its type as details.
     */
    public static View getLeaderView(Context context, View convertView, int viewType, Leader leader)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getLeaderBitmap(context, leader.getData()));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(leader.getName());
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(leader.getData().type);

        return convertView;
    }

    /**
     * Row for a leader type on offer. Codes 1, 5 and 6 have an icon and a description. The header
     * is taken from WorldData.leaders at the same code.
     */
    public static View getLeaderTypeView(Context context, View convertView, int viewType, int leader)
    {
        convertView = inflateView(context, convertView, viewType);

        int details = -1;
        int icon = -1;

        if (leader == 1)
        {
            icon = 2080;
            details = R.string.leader_commander_description;
        }
        else if (leader == 5)
        {
            icon = 2090;
            details = R.string.leader_mage_description;
        }
        else if (leader == 6)
        {
            icon = 2100;
            details = R.string.leader_warrior_description;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(WorldData.leaders[leader]);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(context.getString(details));

        return convertView;
    }

    /**
     * Row for a diplomatic message. The sender's name is the player's own name when the ids match;
     * otherwise it is taken from the remembered empires. The details come from
     * TextMethods.getMessageText.
     */
    public static View getMessageView(Context context, View convertView, int viewType, Message message, boolean turn)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(MainActivity.AppWorldMemory.empireGraphics.get(message.getFromId()).get(10001));
        String empire = "";
        // Messages the player sent are not looked up in memory, since the remembered empires are
        // searched by id and the player's own empire is handled here instead.
        if (message.getFromId() == MainActivity.AppWorldMemory.empire.getId())
            empire = MainActivity.AppWorldMemory.empire.getName();
        else
            empire = MemoryMethods.getMemoryEmpire(MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires(), message.getFromId()).getName();

		// When turn is true the header reads like "Turn 12: From" and the sender. Otherwise it
		// starts at "From".
		String text = turn ? String.format("Turn %d: ", message.getTurn()) : "";
		
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(String.format("%sFrom %s", text, empire));
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(TextMethods.getMessageText(context, message));

        return convertView;
    }

    /**
     * Row for a movement type such as Cavalry, Flying or Footmen. Any other value gets empty
     * details.
     */
    public static View getMovementView(Context context, View convertView, int viewType, String movementType)
    {
        convertView = inflateView(context, convertView, viewType);

        List<String> abilities = new ArrayList<>();
        abilities.add(movementType);

        // A CompanyData is built with the player's race and with the movement type as both its
        // type and its single ability. Every other numeric field is -1 and one field is null. It
        // is used only to draw icon1.
        CompanyData data = new CompanyData(MainActivity.AppWorldMemory.empire.getRace().race, movementType, -1, -1,
                -1, -1, -1,-1, -1, -1, -1, -1, -1, -1, -1, null, -1, -1, -1, -1, abilities);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getCompanyBitmap(MainActivity.AppWorldMemory.empire.getId(), data));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(movementType);

        String details;

        if (movementType.equals("Cavalry"))
            details = context.getString(R.string.ability_cavalry_description);
        else if (movementType.equals("Flying"))
            details = context.getString(R.string.ability_flying_description);
        else if (movementType.equals("Footmen"))
            details = context.getString(R.string.ability_footmen_description);
        else
            details = "";

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for a naval combat report, laid out exactly like getLandCombatView but with the naval
     * icon and header.
     */
    public static View getNavalCombatView(Context context, View convertView, int viewType, ReportNavalCombat report)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageConstants.COMBAT_NAVAL_50));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText("Naval combat");

        String details = String.format("%s\n%s attacks %s", WorldData.mapNames[report.getLevel()], report.getAttSide(), report.getDefSide());

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * One entry of the outpost menu: code 1 is rename and 2 is demolish.
     */
    public static View getOutpostOrderView(Context context, View convertView, int listType, int orderType)
    {
        convertView = inflateView(context, convertView, listType);

        int icon = -1;
        int header = -1;
        int details = -1;

        if (orderType == 1)
        {
            icon = 1640;
            header = R.string.dOutpostMenu_changeNameHeader;
            details = R.string.dOutpostMenu_changeNameText;
        }
        else if (orderType == 2)
        {
            icon = 1430;
            header = R.string.dOutpostMenu_demolishHeader;
            details = R.string.dOutpostMenu_demolishText;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(header);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for one race's population in a settlement: the current size, its change since the start
     * value, and loyalty as both a level name and a number.
     */
    public static View getPopulationView(Context context, View convertView, int viewType, Population population)
    {
        convertView = inflateView(context, convertView, viewType);
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(String.format("%s", WorldData.race[population.getRace()]));

        // %+d always prints a sign. A population of 120 that started at 100 shows "120 (+20)", and
        // one that fell to 90 shows "90 (-10)". Both values are truncated to int before the
        // subtraction.
        String details = String.format("%d (%+d)\n", (int)population.getPopulation(), (int)population.getPopulation() - (int)population.getStartPopulation());
        // GeneralMethods.getLoyaltyLevel turns the raw loyalty into an index into
        // LoyaltyData.loyaltyLevelNames, and the raw number follows in brackets.
        details += String.format("%s: %s (%d)", context.getString(R.string.text_loyalty), LoyaltyData.loyaltyLevelNames[GeneralMethods.getLoyaltyLevel(population.getLoyalty())], population.getLoyalty());

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);
        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, ImageMethods.getRaceBitmapId(population.getRace())));

        return convertView;
    }

    /**
     * Row for a race choice, including the random choice. The header always comes from
     * WorldData.race at the same code.
     */
    public static View getRaceView(Context context, View convertView, int viewType, int race)
    {
        convertView = inflateView(context, convertView, viewType);
        int icon = -1;
        int details = -1;

        if (race == WorldData.RACE_RANDOM)
        {
            icon = 2150;
            details = R.string.race_random_short;
        }
        else if (race == WorldData.RACE_DWARF)
        {
            icon = 3000;
            details = R.string.race_dwarf_short;
        }
        else if (race == WorldData.RACE_ELF)
        {
            icon = 2110;
            details = R.string.race_elf_short;
        }
        else if (race == WorldData.RACE_ENDE)
        {
            icon = 2120;
            details = R.string.race_ende_short;
        }
        else if (race == WorldData.RACE_GREENSKIN)
        {
            icon = 2130;
            details = R.string.race_greenskin_short;
        }
        else if (race == WorldData.RACE_HUMAN)
        {
            icon = 2140;
            details = R.string.race_human_short;
        }
        else if (race == WorldData.RACE_KRANT)
        {
            icon = 3010;
            details = R.string.race_krant_short;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(WorldData.race[race]);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(context.getString(details));

        return convertView;
    }

    /**
     * Row for a religion choice. Code 10 is the random option, and the header is
     * WorldData.religions at the code.
     */
    public static View getReligionView(Context context, View convertView, int viewType, int religion)
    {
        convertView = inflateView(context, convertView, viewType);
        int icon = -1;
        int details = -1;

        if (religion == 10)
        {
            icon = 2180;
            details = R.string.religion_random_short;
        }
        else if (religion == 1)
        {
            icon = 2160;
            details = R.string.religion_cashIsKing_short;
        }
        else if (religion == 3)
        {
            icon = 2170;
            details = R.string.religion_protectionOfTheWeak_short;
        }
        else if (religion == 4)
        {
            icon = 2190;
            details = R.string.religion_strengthInNeutrality_short;
        }
        else if (religion == 6)
        {
            icon = 2200;
            details = R.string.religion_survivalOfTheStrongest_short;
        }
        else if (religion == 7)
        {
            icon = 2210;
            details = R.string.religion_thereCanBeOnlyOne_short;
        }
        else if (religion == 8)
        {
            icon = 2220;
            details = R.string.religion_wisdomOfTheAges_short;
        }
        else if (religion == 9)
        {
            icon = 2230;
            details = R.string.religion_workingTheLand_short;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(WorldData.religions[religion]);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(context.getString(details));

        return convertView;
    }

    /**
     * Row for one saved game: its name, turn and score, notes for observe mode and custom data,
     * the player's race icon, and an exit icon.
     */
    public static View getSaveGameView(Context context, View convertView, int viewType, SaveGameData savegame)
    {
        convertView = inflateView(context, convertView, viewType);

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(savegame.getSaveGameName());
        // Both flags together are tested first, so a save with both gets the combined note rather
        // than only one of them.
        if (savegame.isObserveMode() && savegame.isCustomData())
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("Turn: %d; Score: %d\n(Observe mode, Custom Data)", savegame.getTurn(), savegame.getScore()));
        else if (savegame.isObserveMode())
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("Turn: %d; Score: %d\n(Observe mode)", savegame.getTurn(), savegame.getScore()));
        else if (savegame.isCustomData())
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("Turn: %d; Score: %d\n(Custom data)", savegame.getTurn(), savegame.getScore()));
        else
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("Turn: %d; Score: %d", savegame.getTurn(), savegame.getScore()));

		int resource = -1;
        int race = savegame.getRace();
        // Uses the same icon ids as getRaceView for the same races. There is no random entry,
        // since a save always has a concrete race.
        if (race == WorldData.RACE_DWARF)
            resource = 3000;
        else if (race == WorldData.RACE_ELF)
            resource = 2110;
        else if (race == WorldData.RACE_HUMAN)
            resource = 2140;
        else if (race == WorldData.RACE_KRANT)
            resource = 3010;
        else if (race == WorldData.RACE_GREENSKIN)
            resource = 2130;
        else if (race == WorldData.RACE_ENDE)
            resource = 2120;

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, resource));

        ((ImageView)convertView.findViewById(R.id.icon2)).setBackgroundResource(R.drawable.icon_exit);
        // icon2 is always visible here, unlike the order menus, so every save row shows its exit
        // icon.
        convertView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Describes one map sector at a level, using what the empire remembers of it. Impassable
     * terrain gets only the word "Impassable". Otherwise the details show base food, farm and road
     * level, the defender's hit bonus, straight and diagonal movement cost and, if present, a cave
     * opening.
     */
    public static View getSectorTerrainView(Context context, View convertView, int viewType, int level, Sector sector)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getTerrainBitmap(level, sector));

        // Reads the remembered location and then its terrain data by terrain id, so the sector
        // must be present in that level's map.
        MemoryLocation location = MainActivity.AppWorldMemory.maps.get(level).get(sector);
        TerrainData terrain = MainActivity.AppWorldMemory.data.getTerrainData().get(location.getTerrainId());
        String text;

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(terrain.type);
        if (terrain.movementCost == -1)
        {
            // Impassable
            text = "";
            text += "Impassable";
        }
        else
        {
            // Food grows by a quarter of the base per farm level and is truncated. Food 4 at farm
            // level 2 gives 4 × 1.5 = 6.
            int baseFood = (int)(terrain.food * (1 + 0.25 * location.getFarmLevel()));

            // Elves
            if (MainActivity.AppWorldMemory.empire.getRace().race == WorldData.RACE_ELF)
            {
                // For an elf empire, terrain ids 30 to 40 and 260 to 269 double the food and all
                // others halve it. The compound assignment truncates back to int, so 7 becomes 3.
                // Continuing the example above, 6 becomes 3 on other terrain.
                if ((terrain.id >= 30 && terrain.id <= 39) || terrain.id == 40 ||
                        (terrain.id >= 260 && terrain.id <= 269))
                    baseFood *= 2;
                else
                    baseFood *= 0.5;
            }

            // A river doubles the value after the racial step, so 3 becomes 6.
            if (location.getRiver())
                baseFood *= 2;

            text = "";
            if (location.hasPortal())
            {
                // A portal leads from level 0 to level 1, and from any other level to level 0.
                int caveLevel = level == 0 ? 1 : 0;
                text += String.format("Cave opening: %s\n", WorldData.mapNames[caveLevel]);
            }

            // The straight cost is 0.9 and the diagonal cost 1.1 times
            // GeneralMethods.getTerrainMoveCost, each truncated. A cost of 10 shows "9/11".
            text += String.format("Base food: %d\nFarm/road level: %d/%d\nDefender hit bonus: %.0f%%\nMovement cost: %d/%d (straight/diagonal)",
                    baseFood, location.getFarmLevel(), location.getRoad(), terrain.defensiveBonus,
                    (int)(GeneralMethods.getTerrainMoveCost(location) * 0.9), (int)(GeneralMethods.getTerrainMoveCost(location) * 1.1));
        }

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(text);

        return convertView;
    }

    /**
     * One entry of the settlement menu: code 1 is rename and 2 is hire leader.
     */
    public static View getSettlementOrderView(Context context, View convertView, int listType, int orderType)
    {
        convertView = inflateView(context, convertView, listType);

        int icon = -1;
        int header = -1;
        int details = -1;

        if (orderType == 1)
        {
            icon = 1640;
            header = R.string.dSettlementMenu_changeNameHeader;
            details = R.string.dSettlementMenu_changeNameText;
        }
        if (orderType == 2)
        {
            icon = 1570;
            header = R.string.dSettlementMenu_hireLeaderHeader;
            details = R.string.dSettlementMenu_hireLeaderText;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(header);
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for a settlement the empire owns or sees. Full settlements show population, with food
     * per head, loyalty, corruption, building slots and production added when the player owns
     * them. An outpost owned by the player instead counts foreign armies within its sight. A
     * foreign outpost gets no details from this method.
     */
    public static View getSettlementView(Context context, View convertView, int viewType, Settlement settlement)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getSettlementBitmap(context, settlement.getEmpireId(), settlement.getTypeInt()));

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(settlement.getName());
        String details;

        // Only full settlements report population. Outposts fall to the branches below.
        if (!SettlementMethods.isOutpost(settlement))
        {
            details = String.format("%s: %d",
                    context.getString(R.string.list_settlement_textPop),
                    SettlementMethods.getTotalPopulation(settlement));

            // The extra statistics read the settlement's log, corruption and buildings, so they
            // are shown only for the player's own settlements.
            if (settlement.getEmpireId() == MainActivity.AppWorldMemory.empire.getId())
                details += String.format(";\t%s: %.2f\n%s: %d;\t%s: %d\n%s: %d/%d\n%s",
                        context.getString(R.string.aSettlement_textFoodPerPop), settlement.getLog().getFoodPerPop(),
                        context.getString(R.string.text_loyalty), SettlementMethods.getTotalLoyalty(settlement),
                        context.getString(R.string.text_corruption), settlement.getCorruption().getCorruptionLevel(),
                        context.getString(R.string.aSettlement_textBuildings), SettlementMethods.getNumberBuildings(settlement), SettlementMethods.getMaxBuildings(settlement),
                        TextMethods.getSettlementProduction(context, settlement));

            ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);
        }
        else if (settlement.getEmpireId() == MainActivity.AppWorldMemory.empire.getId())
        {
            int count = 0;
            Sector settlementSector = settlement.getSector();
            // The scan covers a square of side 2 × sight + 1 around the outpost. With sight 2 at
            // (10, 10), x and y both run from 8 to 12, which is 25 sectors.
            int sight = SettlementData.sight[settlement.getTypeInt()];
            int startX = settlementSector.getX() - sight;
            int endX = settlementSector.getX() + sight;
            int startY = settlementSector.getY() - sight;
            int endY = settlementSector.getY() + sight;

            for (int i = startX; i <= endX; i++)
            {
                for (int j = startY; j <= endY; j++)
                {
                    Sector sector = new Sector(i, j);
                    // Sectors outside the map or never seen come back null and are skipped, so the
                    // square may cross the map edge.
                    MemoryLocation location = MainActivity.AppWorldMemory.maps.get(settlement.getLevel()).get(sector);

                    if (location != null && location.hasArmies())
                    {
                        List<MemoryArmy> armies = location.getArmies();

                        for (MemoryArmy army : armies)
                        {
                            // Every army not belonging to the player is counted, one per army
                            // whatever its size. Allies are counted as well.
                            if (army.getEmpireId() != MainActivity.AppWorldMemory.empire.getId())
                                count++;
                        }
                    }
                }
            }

            ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("%s: %d %s %s",
                    context.getString(R.string.text_sightings),
                    count,
                    context.getString(R.string.word_foreign),
                    TextMethods.correctSpelling(context, context.getString(R.string.word_army), count, false)));
        }

        return convertView;
    }

    /**
     * Row for a settlement known from memory. When populations are remembered, the details show
     * their total; otherwise the details are not set.
     */
    public static View getSettlementView(Context context, View convertView, int viewType, MemorySettlement settlement)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getSettlementBitmap(context, settlement.getEmpireId(), settlement.getTypeInt()));

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(settlement.getName());
        // The remembered populations are a map from race to head count, and their values are added
        // up, e.g. 300 and 50 show 350.
        if (settlement.hasPopulations())
        {
            int pop = 0;
            for (Integer population : settlement.getPopulations().values())
                pop += population;
            ((TextView)convertView.findViewById(R.id.textDetails)).setText(String.format("%s: %d",
                    context.getString(R.string.text_population),
                    pop));
        }

        return convertView;
    }

    /**
     * Row for one of a leader's skills, with its icon and a description string formatted with
     * numbers from CombatData. Unknown skills get icon -1 and empty details.
     */
    public static View getSkillView(Context context, View convertView, int viewType, Leader leader, String skill)
    {
        convertView = inflateView(context, convertView, viewType);

        ((TextView)convertView.findViewById(R.id.textHeader)).setText(skill);

        // The level is unboxed from the leader's skills map, so the skill must be one the leader
        // has.
        int level = leader.getSkills().get(skill);

        int icon;
        String data = "";
        double value;
        String text;

        // Berserk, Fireball, Fog and Shield always read index 0 of their tables, so their text
        // does not change with level. General, Melee and Ranged index their tables by the skill
        // level. All formatting uses the layout memory's locale.
        if (skill.equals("Berserk"))
        {
            icon = 2240;
            data += String.format(MainActivity.AppLayoutMemory.locale, context.getString(R.string.skill_berserk_description), CombatData.berserkBonus[0]);
        }
        else if (skill.equals("Duel"))
        {
            icon = 2250;
            data += context.getString(R.string.skill_duel_description);
        }
        else if (skill.equals("Fireball"))
        {
            icon = 2260;
            data += String.format(MainActivity.AppLayoutMemory.locale, context.getString(R.string.skill_fireball_description), CombatData.fireballDamage[0]);
        }
        else if (skill.equals("Fog"))
        {
            icon = 2270;
            data += String.format(MainActivity.AppLayoutMemory.locale, context.getString(R.string.skill_fog_description), CombatData.fogBonus[0]);
        }
        else if (skill.equals("General"))
        {
            icon = 2280;
            // The General bonus is a fraction turned into a whole percent, e.g. 0.15 is shown as
            // 15.
            value = CombatData.generalBonus[level];
            data += String.format(MainActivity.AppLayoutMemory.locale, context.getString(R.string.skill_general_description), (int)(100.0 * value));
        }
        else if (skill.equals("Melee"))
        {
            icon = 2290;
            data += String.format(MainActivity.AppLayoutMemory.locale, context.getString(R.string.skill_melee_description), CombatData.meleeAttacks[level]);
        }
        else if (skill.equals("Rally"))
        {
            icon = 2300;
            text = context.getString(R.string.skill_rally_description);
            // Rally has no table. The level itself fills both placeholders of its description.
            value = level * 1.0;
            data += String.format(MainActivity.AppLayoutMemory.locale, text, (int)value, (int)value);
        }
        else if (skill.equals("Ranged"))
        {
            icon = 2310;
            data += String.format(MainActivity.AppLayoutMemory.locale, context.getString(R.string.skill_ranged_description), CombatData.rangedAttacks[level]);
        }
        else if (skill.equals("Shield"))
        {
            icon = 2320;
            data += String.format(MainActivity.AppLayoutMemory.locale, context.getString(R.string.skill_shield_description), CombatData.shieldBonus[0]);
        }
        else
            icon = -1;

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getImage(context, icon));
        ((TextView)convertView.findViewById(R.id.textDetails)).setText(data);

        return convertView;
    }

    /**
     * Catalogue row for a squadron type, showing its cargo capacity. With type 3 it adds how many
     * squadrons of that race and type the player's fleets hold.
     */
    public static View getSquadronDataView(Context context, View convertView, int viewType, int type, SquadronData data)
    {
        convertView = inflateView(context, convertView, viewType);

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getSquadronBitmap(MainActivity.AppWorldMemory.empire.getId(), data));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(data.type);

        String details = String.format("Transport max: %d.",
                data.cargo);

        if (type == 3)
        {
            int count = 0;
            for (Fleet fleet : MainActivity.AppWorldMemory.empire.getFleets())
                for (Squadron squadron : fleet.getSquadrons())
                    if (squadron.getData().race == data.race && squadron.getData().type.equals(data.type))
                        count++;

            details += String.format("\n%d built %s", count, TextMethods.correctSpelling(context, context.getString(R.string.word_squadron), count, false));
        }

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for one squadron in a fleet: ship count, damage state, and optional leader, level and
     * formation lines, plus any embarked companies.
     */
    public static View getSquadronView(Context context, View convertView, int viewType, Squadron squadron)
    {
        convertView = inflateView(context, convertView, viewType);
        SquadronData squadronData = squadron.getData();

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getSquadronBitmap(MainActivity.AppWorldMemory.empire.getId(), squadronData));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(squadronData.type);

        String damagedText;
        // Four states are told apart by comparing structure and ship count with the data's
        // maximums. Low structure is always described as one damaged ship, for example 3 of 5
        // ships with structure 40 of 60 gives the first message. Only when both are at maximum is
        // the squadron called undamaged.
        if (squadron.getStructure() < squadronData.structureValue && squadron.getShips() < squadronData.ships)
            damagedText = String.format("The squadron has lost one or more ships. One ship is damaged and has %d/%d structure points left.", squadron.getStructure(), squadronData.structureValue);
        else if (squadron.getStructure() < squadronData.structureValue && squadron.getShips() == squadronData.ships)
            damagedText = String.format("One ship is damaged and has %d/%d structure points left.", squadron.getStructure(), squadronData.structureValue);
        else if (squadron.getStructure() == squadronData.structureValue && squadron.getShips() < squadronData.ships)
            damagedText = String.format("The squadron has lost one or more ships.");
        else
            damagedText = "The squadron is undamaged.";

        String details = String.format("%d %s. %s",
                squadron.getShips(),
                TextMethods.correctSpelling(context, "ship", squadron.getShips(), false),
                damagedText);

        if (squadron.hasLeader())
        {
            Leader leader = squadron.getLeader();
            details += String.format("\nLed by %s %s", leader.getData().type, leader.getName());
        }

        // As in getCompanyView, the extra line appears only when the level or the formation is
        // non-zero, and each part only for its own value.
        if (SquadronMethods.getLevel(squadron) > 0 || squadron.getFormation() != 0)
        {
            details += "\n";
            if (SquadronMethods.getLevel(squadron) > 0)
                details += String.format("Level: %d\t", SquadronMethods.getLevel(squadron));
            if (squadron.getFormation() != 0)
                details += String.format("Status: %s", squadron.getFormation());
        }

        String embarked = "";
        // The noun is spelled for the number of embarked companies. Each company is then listed by
        // type and strength in men, separated by commas.
        if (squadron.hasEmbarkedCompanies())
        {
            embarked += String.format("\nEmbarked %s: ", TextMethods.correctSpelling(context, context.getString(R.string.word_company), squadron.getEmbarkedCompanies().size(), false));
            String separator = "";
            for (Company company : squadron.getEmbarkedCompanies())
            {
                embarked += String.format("%s%s (%d men)", separator, company.getData().type, company.getStrength());
                separator = ", ";
            }
        }
        details += embarked;

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Builds a ProductionItem from the squadron's race, type and buildTime, so an unqueued
     * squadron uses the queued-item view.
     */
    public static View getSquadronProductionItemView(Context context, View convertView, int viewType, SquadronData squadron)
    {
        ProductionItem item = new ProductionItem(squadron.race, squadron.type, squadron.buildTime);
        return getSquadronProductionItemView(context, convertView, viewType, item);
    }

    /**
     * Row for a squadron in production, using the current settlement's squadron construction value
     * to estimate turns.
     */
    public static View getSquadronProductionItemView(Context context, View convertView, int viewType, ProductionItem item)
    {
        convertView = inflateView(context, convertView, viewType);

        // Squadron data is looked up by type name alone, unlike companies, which are looked up by
        // race and type. A missing entry gives the error text and an early return.
        SquadronData squadronData = GeneralMethods.getSquadronData(item.getType());

        if (squadronData == null)
        {
            ((TextView)convertView.findViewById(R.id.textDetails)).setText ("An error occured here. For some reason the squadron production view haven't been updated correctly.");
            return convertView;
        }

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getSquadronBitmap(MainActivity.AppWorldMemory.empire.getId(), squadronData));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(squadronData.type);

        String details = String.format("Transport max: %d.",
                squadronData.cargo);

        double wages = (squadronData.wages);
        // The shown cost is derived from upkeep, not read from a field: wages of 4 give a cost of
        // 12.
        int cost = (int) (wages * 3);

        String production;

        int baseProductionValue = SettlementMethods.getSquadronConstructionValue(GeneralMethods.getSettlement());

        // A positive value is needed for both the turn count and the division. The turns round up,
        // e.g. 7 points at 3 per turn gives 3.
        if (baseProductionValue > 0)
        {
            int turns = item.getTurnsLeft() / baseProductionValue;
            if (item.getTurnsLeft() % baseProductionValue != 0)
                turns += 1;

            production = "Turns: " + turns;
        }
        else
            production = "Production halted";

        details += String.format(" Cost: %d. Upkeep: %d. %s", cost, squadronData.wages, production);

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Wraps the static data in a Technology and passes type 2, which leaves the details empty.
     * Catalogue rows therefore show only the icon and name.
     */
    public static View getTechnologyDataView(Context context, View convertView, int viewType, TechnologyData techData)
    {
        return getTechnologyView(context, convertView, viewType, 2, new Technology(techData, techData.cost, false));
    }

    /**
     * Row for a technology. Except for type 2, the details show "Researched" when no points are
     * left. Otherwise they show the remaining cost, plus an estimated turn count when the
     * technology is the empire's primary or secondary research.
     */
    public static View getTechnologyView(Context context, View convertView, int viewType, int type, Technology technology)
    {
        convertView = inflateView(context, convertView, viewType);
        TechnologyData technologyData = technology.getData();

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(ImageMethods.getTechnologyBitmap(context, technologyData));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(technologyData.name);

        String details = "";
        if (type != 2)
        {
            if (technology.getResearchPoints() == 0)
                details += "Researched";
            else
            {
                details += "RP cost: " + technology.getResearchPoints();

                // Calculate time to research
                boolean primaryResearch = false;
                boolean secondaryResearch = false;

                // The null checks come first, so an empire with no primary or secondary research
                // simply gets no estimate.
                if (MainActivity.AppWorldMemory.empire.getResearch().getPrimary() != null)
                    if (technology.equals(MainActivity.AppWorldMemory.empire.getResearch().getPrimary()))
                        primaryResearch = true;

                if (MainActivity.AppWorldMemory.empire.getResearch().getSecondary() != null)
                    if (technology.equals(MainActivity.AppWorldMemory.empire.getResearch().getSecondary()))
                        secondaryResearch = true;

                if (primaryResearch || secondaryResearch)
                {
                    double multiplier;
                    // The share of research output this technology gets: 0.9 when it is both
                    // primary and secondary, 0.7 as primary only, and 0.3 as secondary only.
                    if (primaryResearch && secondaryResearch)
                        multiplier = 0.9;
                    else if (primaryResearch)
                        multiplier = 0.7;
                    else
                        multiplier = 1.0 - 0.7;

                    // The current research total, at the same share, is taken off first and counts
                    // as the first turn. With 100 points left, primary share and a total of 20, 14
                    // comes off and 86 remain.
                    int researchPoints = technology.getResearchPoints();

                    // Subtract research points
                    researchPoints -= (int)(GeneralMethods.getResearchTotal() * multiplier);

                    int turns = 1;
                    // Calculate turns to research; without research income the count stops
                    int researchGenerated = GeneralMethods.getResearchGenerated();
                    // Each further turn takes off the generated research at the same share and
                    // truncates. Continuing with 20 generated per turn: 86, 72, 58, 44, 30, 16, 2
                    // and then -12, so the estimate shows 8 turns.
                    while (researchPoints > 0 && researchGenerated > 0)
                    {
                        researchPoints = (int)(researchPoints - researchGenerated * multiplier);
                        turns++;
                    }

                    details += ". Turns: " + turns;
                }
            }
        }

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Row for a terrain project. The name comes from the project type, and the icon comes from the
     * map graphics cache. Types 5, 4 and 1 set an icon key; the other types leave -1 as the key.
     * The details show the remaining turns, or that the project is completed.
     */
    public static View getTerrainProjectView(Context context, View convertView, int viewType, TerrainProject project)
    {
        convertView = inflateView(context, convertView, viewType);
        int icon = -1;
        int name;

        if (project.getType() == 5)
        {
            name = R.string.project_burnForest_name;
            icon = 5320;
        }
        else if (project.getType() == 4)
        {
            name = R.string.project_growForest_name;
            icon = 5340;
        }
        else if (project.getType() == 1)
        {
            name = R.string.project_improveFarming_name;
            icon = 5330;
        }
        else if (project.getType() == 3)
            name = R.string.project_improveProduction_name;
        else if (project.getType() == 2)
            name = R.string.project_improveTrade_name;
        else
            name = -1;

        ((ImageView)convertView.findViewById(R.id.icon1)).setImageBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(icon));
        ((TextView)convertView.findViewById(R.id.textHeader)).setText(context.getString(name));

        String details;
        // Zero or fewer turns left counts as finished.
        if (project.getTurnsLeft() > 0)
            details = "Turns: " + project.getTurnsLeft();
        else
            details = "Project completed";

        ((TextView)convertView.findViewById(R.id.textDetails)).setText(details);

        return convertView;
    }

    /**
     * Gives every builder its view. View type 5 returns the caller's view untouched. Any other
     * value inflates a new layout without a parent and ignores convertView, so the builders always
     * fill a fresh row in that case.
     */
    private static View inflateView(Context context, View convertView, int viewType)
    {
        if (viewType != VIEW_TYPE_NO_INFLATING)
        {
            // The inflater is fetched from the context's system services on each call that
            // inflates.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Both 1 and 3, and any value not listed, fall to list_generic_view. The dialog layout
            // needs exactly 4, and the group layout exactly 2.
            if (viewType == VIEW_TYPE_GENERIC_DIALOG)
                convertView = inflater.inflate(R.layout.list_generic_dialog, null);
            else if (viewType == VIEW_TYPE_GENERIC_VIEW_CHILD)
                convertView = inflater.inflate(R.layout.list_generic_view, null);
            else if (viewType == VIEW_TYPE_GENERIC_VIEW_GROUP)
                convertView = inflater.inflate(R.layout.list_generic_view_group, null);
            else
                convertView = inflater.inflate(R.layout.list_generic_view, null);
        }

        // Returns the caller's view as it was when nothing was inflated, so with type 5 a null
        // convertView comes back null and the builder's findViewById calls depend on the caller
        // passing a real view.
        return convertView;
    }

}
