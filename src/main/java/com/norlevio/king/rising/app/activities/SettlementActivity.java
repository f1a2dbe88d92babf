/*
 * Shows one settlement of the player's empire on a tabbed screen and lets the player edit its
 * three build queues. onCreate checks that a world is loaded, then create() takes the settlement
 * from GeneralMethods, adds the TabHost tabs and installs a SettlementPagerAdapter. That adapter's
 * constructor inflates every page up front: an economy summary, a grouped list of leaders,
 * population, buildings, armies and fleets, and two or three production queues. Tab tags are page
 * indices, so the TabHost and ViewPager are kept in step through their change listeners. The
 * static tabPositions list maps TAB_ constants to page indices, and selectedItem and selectedView
 * hold the queue row picked for the remove, up and down buttons.
 */
package com.norlevio.king.rising.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norlevio.king.R;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.LoyaltyData;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementLog;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.BuildingDialog;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.NameDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.dialogs.PopulationDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.ImageConstants;
import com.norlevio.king.rising.app.methods.ListMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SettlementActivity extends Activity implements View.OnClickListener {
	
	private ViewPager viewPager;
	private TabHost tabHost;
	/**
	 * The settlement on show. It is set once in create() and read by every adapter and list
	 * builder below.
	 */
	private Settlement s;
	/**
	 * Queue position of the selected row, copied from that row's tag in selectView. deselectView
	 * resets it to -1.
	 */
	private int selectedItem;
	/**
	 * Highlighted queue row, or null when nothing is selected. The remove, up and down buttons act
	 * only while it is non-null.
	 */
	private View selectedView;
	/**
	 * Maps page index to TAB_ constant. The pager adapter constructor fills it in page order, so
	 * tabPositions.indexOf(TAB_x) gives the page of a tab. Being static, it is shared by all
	 * instances and reset by each new adapter.
	 */
	private static List<Integer> tabPositions;
	/**
	 * True once the squadron tab has been added. The pager adapter reads it so that it builds
	 * exactly as many pages as there are tabs.
	 */
	private boolean buildSquadronTab;
	/**
	 * Tab ids used as view tags and as lookup keys into tabPositions. TAB_DATA names the first
	 * page and TAB_GROUPS the second.
	 */
	public static final int TAB_BUILD_BUILDING = 1;
	public static final int TAB_BUILD_COMPANY = 2;
	public static final int TAB_BUILD_SQUADRON = 3;
	public static final int TAB_DATA = 4;
	public static final int TAB_GROUPS = 5;
	
	/**
	 * Groups what is at the settlement under one header each. The child lists are snapshots taken
	 * at construction; only the building list is rebuilt later, by updateBuildings.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
		
		private Context context;
		private List<Integer> groups;
		private SparseArray<List<Object>> children;
		/**
		 * Group codes. Each is stored in groups, used as a key in children, and becomes the x of
		 * each child row's Point tag.
		 */
		private int LIST_ARMIES = 1;
		private int LIST_BUILDINGS = 2;
		private int LIST_FLEETS = 3;
		private int LIST_LEADERS = 4;
		private int LIST_POPULATION = 5;
		/**
		 * Order of the group headers. The fleet group appears only for coastal settlements.
		 */
		private int[] LIST_ORDER;
		
		public ExpandableListAdapter(Context context, Settlement s) {
			
			this.context = context;
			groups = new ArrayList<Integer>();
			children = new SparseArray<List<Object>>();
			
			// Coastal status is read from the world map at the settlement's level and sector,
			// which decides whether a fleet group exists.
			if (MapMethods.isCoastal(MainActivity.AppWorldMemory.world.getMaps().get(s.getLevel()), s.getSector()))
				LIST_ORDER = new int[]{LIST_LEADERS, LIST_POPULATION, LIST_BUILDINGS, LIST_ARMIES, LIST_FLEETS};
			else
				LIST_ORDER = new int[]{LIST_LEADERS, LIST_POPULATION, LIST_BUILDINGS, LIST_ARMIES};
			
			// Armies of zero total strength are left out, and so are embarked armies. The rest
			// must share both sector and map level with the settlement.
			List<Object> armies = new ArrayList<Object>();
			for (Army a : MainActivity.AppWorldMemory.empire.getArmies()) {
				if (ArmyMethods.getTotalStrength(a) > 0) {
					if (!a.getEmbarked() && a.getSector().equals(s.getSector()) && a.getLevel() == s.getLevel())
						armies.add(a);
				}
			}
			
			List<Object> buildings = new ArrayList<Object>();
			if (s.hasBuildings()) {
				// A TreeMap keyed by building name sorts the buildings alphabetically. Two
				// buildings with the same name keep only the last one put.
				Map<String, Building> bMap = new TreeMap<String, Building>();
				for (Building b : s.getBuildings())
					bMap.put(b.getData().name, b);
				for (String key : bMap.keySet())
					buildings.add(bMap.get(key));
			}
			
			List<Object> fleets = new ArrayList<Object>();
			// Only fleets that have squadrons and share the settlement's sector and level are
			// listed.
			for (Fleet a : MainActivity.AppWorldMemory.empire.getFleets()) {
				if (a.hasSquadrons()) {
					if (a.getSector().equals(s.getSector()) && a.getLevel() == s.getLevel())
						fleets.add(a);
				}
			}
			
			List<Object> leaders = new ArrayList<Object>();
			if (s.hasLeaders()) {
				for (Leader l : s.getLeaders())
					leaders.add(l);
			}
			
			List<Object> population = new ArrayList<Object>();
			if (s.hasPopulations()) {
				for (Population p : s.getPopulations())
					population.add(p);
			}
			
			// Each code in LIST_ORDER becomes one group plus its child list, so group positions
			// follow LIST_ORDER. A group gets its header even when its list is empty.
			for (int item : LIST_ORDER) {
				
				if (item == LIST_ARMIES) {
					groups.add(LIST_ARMIES);
					children.put(LIST_ARMIES, armies);
				}
				else if (item == LIST_BUILDINGS) {
					groups.add(LIST_BUILDINGS);
					children.put(LIST_BUILDINGS, buildings);
				}
				else if (item == LIST_FLEETS) {
					groups.add(LIST_FLEETS);
					children.put(LIST_FLEETS, fleets);
				}
				else if (item == LIST_LEADERS) {
					groups.add(LIST_LEADERS);
					children.put(LIST_LEADERS, leaders);
				}
				else if (item == LIST_POPULATION) {
					groups.add(LIST_POPULATION);
					children.put(LIST_POPULATION, population);
				}
			}
		}

		/**
		 * Group position maps to a group code, which is the key into children.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			
			int mode = groups.get(groupPosition);
			Object child = children.get(mode).get(childPosition);
			return child;
		}

		public long getChildId(int groupPosition, int childPosition) {
			
			return childPosition;
		}

		/**
		 * Each row is built by the ListMethods helper for its type, with mode 3 and the recycled
		 * view passed in.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			int mode = groups.get(groupPosition);
			
			if (mode == LIST_ARMIES) {
				Army army = (Army) children.get(mode).get(childPosition);
				convertView = ListMethods.getArmyView(context, convertView, 3, army);
			}
			else if (mode == LIST_BUILDINGS) {
				Building building = (Building) children.get(mode).get(childPosition);
				convertView = ListMethods.getBuildingView(context, convertView, 3, building);
			}
			else if (mode == LIST_FLEETS) {
				Fleet fleet = (Fleet) children.get(mode).get(childPosition);
				convertView = ListMethods.getFleetView(context, convertView, 3, fleet);
			}
			else if (mode == LIST_LEADERS) {
				Leader l = (Leader) children.get(mode).get(childPosition);
				convertView = ListMethods.getLeaderView(context, convertView, 3, l);
			}
			else if (mode == LIST_POPULATION) {
				Population p = (Population) children.get(mode).get(childPosition);
				convertView = ListMethods.getPopulationView(context, convertView, 3, p);
			}
			
			// The Point tag of (group code, child position) lets onClick find the clicked object
			// again in children.
			convertView.setOnClickListener(this);
			convertView.setTag(new Point(mode, childPosition));
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			
			int mode = groups.get(groupPosition);
			return children.get(mode).size();
		}

		public Object getGroup(int groupPosition) {
			
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			
			return groupPosition;
		}

		/**
		 * Inflates a fresh header on each call, then fills the icon, title and summary line chosen
		 * by the group code.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			String ch1 = "";
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_generic_view_group, null);
			
			int mode = groups.get(groupPosition);
			
			if (mode == LIST_ARMIES) {
				ImageView icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				icon1.setImageBitmap(ImageMethods.getImage(context, ImageConstants.ARMIES_50));
				
				TextView text1 = (TextView) convertView.findViewById(R.id.textHeader);
				text1.setText("Garrison");
				
				// Counts the listed armies and sums their strength. For example, armies of 300 and
				// 500 give a count of 2 and a total of 800, and each word is spelled for its
				// number.
				int count = 0;
				int total = 0;
				
				List<Object> armies = children.get(mode);
				
				for (Object a : armies) {
					Army army = (Army) a;
					total += ArmyMethods.getTotalStrength(army);
					count++;
				}
				
				TextView text2 = (TextView) convertView.findViewById(R.id.textDetails);
				text2.setText(String.format("%d %s (%d %s)",
						count, TextMethods.correctSpelling(context, context.getString(R.string.word_army), count, false),
						total, TextMethods.correctSpelling(context, context.getString(R.string.word_man), total, false)));
			}
			else if (mode == LIST_BUILDINGS) {
				ImageView icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				icon1.setImageBitmap(ImageMethods.getImage(context, ImageConstants.BUILDINGS_50));
				
				TextView text1 = (TextView) convertView.findViewById(R.id.textHeader);
				text1.setText("Buildings");
				
				int number = SettlementMethods.getNumberBuildings(s);
				int limit = SettlementMethods.getMaxBuildings(s);
				
				// Compares standing buildings with capacity. With limit 8 and number 5, the
				// under-max text reports 3 free; with 8 and 8, the max text; with 10 buildings on
				// limit 8, the over-max text reports 2.
				if (limit > number)
					ch1 = String.format(context.getString(R.string.aSettlement_textBuildingsUnderMax),
						limit - number, TextMethods.correctSpelling(context, context.getString(R.string.word_building), limit - number, false));
				
				else if (limit == number)
					ch1 = context.getString(R.string.aSettlement_textBuildingsMax);
				
				else
					ch1 = String.format(context.getString(R.string.aSettlement_textBuildingsOverMax),
						number - limit, TextMethods.correctSpelling(context, context.getString(R.string.word_building), number - limit, false));
				
				TextView text2 = (TextView) convertView.findViewById(R.id.textDetails);
				text2.setText(String.format("%d %s\n%s", number,
						TextMethods.correctSpelling(context, context.getString(R.string.word_building), number, false), ch1));
			}
			else if (mode == LIST_FLEETS) {
				ImageView icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				icon1.setImageBitmap(ImageMethods.getImage(context, ImageConstants.FLEETS_50));
				
				TextView text1 = (TextView) convertView.findViewById(R.id.textHeader);
				text1.setText("Docks");
				
				// The fleet count is the size of the child list; squadrons are summed over those
				// fleets.
				int fleets = children.get(mode).size();
				int squadrons = 0;
				
				List<Object> fleet = children.get(mode);
				
				for (Object a : fleet) {
					Fleet f = (Fleet) a;
					squadrons += f.getSquadrons().size();
				}
				
				TextView text2 = (TextView) convertView.findViewById(R.id.textDetails);
				text2.setText(String.format("%d %s (%d %s)",
						fleets, TextMethods.correctSpelling(context, context.getString(R.string.word_fleet), fleets, false),
						squadrons, TextMethods.correctSpelling(context, context.getString(R.string.word_squadron), squadrons, false)));
			}
			else if (mode == LIST_LEADERS) {
				ImageView icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				icon1.setImageBitmap(ImageMethods.getImage(context, ImageConstants.LEADERS_50));
				
				TextView text1 = (TextView) convertView.findViewById(R.id.textHeader);
				text1.setText("Leaders");
				
				int leaders = children.get(mode).size();
				TextView text2 = (TextView) convertView.findViewById(R.id.textDetails);
				text2.setText(String.format("%d %s", leaders,
						TextMethods.correctSpelling(context, context.getString(R.string.word_leader), leaders, false)));
			}
			else if (mode == LIST_POPULATION) {
				ImageView icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				icon1.setImageBitmap(ImageMethods.getImage(context, ImageConstants.POPULATION_50));
				
				TextView text1 = (TextView) convertView.findViewById(R.id.textHeader);
				text1.setText("Population");
				
				// Total loyalty picks a name from loyaltyLevelNames through getLoyaltyLevel and is
				// also shown as a number.
				int loyalty = SettlementMethods.getTotalLoyalty(s);
				
				TextView text2 = (TextView) convertView.findViewById(R.id.textDetails);
				// Shows total population with its signed change, for example "1200 (+15)", then
				// the loyalty name and value on a second line.
				text2.setText(String.format("%d (%+d)\n%s: %s (%d)",
						SettlementMethods.getTotalPopulation(s),
						SettlementMethods.getTotalPopulationChange(s),
						context.getString(R.string.text_loyalty),
						LoyaltyData.loyaltyLevelNames[GeneralMethods.getLoyaltyLevel(loyalty)],
						loyalty));
			}

			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		/**
		 * The list treats no child as selectable. Taps reach onClick through the listener set on
		 * each row instead.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Finds the tapped object from the Point tag. Armies and leaders record a selection in the
		 * shared world memory and open their own activity; buildings and population open dialogs.
		 * Fleet rows have no branch, so tapping one does nothing.
		 */
		@Override
		public void onClick(View v) {
			
			Point p = (Point) v.getTag();
			
			if (p.x == LIST_ARMIES) {
				// ArmyActivity is told which army to show by its index in the empire's army list,
				// looked up here.
				MainActivity.AppWorldMemory.indexArmy = MainActivity.AppWorldMemory.empire.getArmies().indexOf(((Army) children.get(p.x).get(p.y)));
				
				Intent intent = new Intent();
				// The target activity is named as a string built from the stored package name.
				intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ArmyActivity");
				SettlementActivity.this.startActivity(intent);
			}
			else if (p.x == LIST_BUILDINGS) {
				Building b = (Building) children.get(p.x).get(p.y);
				BuildingDialog dialog = new BuildingDialog(context, b);
				dialog.setOwnerActivity((Activity) context);
				dialog.show();
			}
			else if (p.x == LIST_LEADERS) {
				// LeaderActivity is told which leader to show by the leader's id, stored before
				// the activity starts.
				MainActivity.AppWorldMemory.idLeader = ((Leader) children.get(p.x).get(p.y)).getId();
				
				Intent intent = new Intent();
				intent.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.LeaderActivity");
				SettlementActivity.this.startActivity(intent);
			}
			else if (p.x == LIST_POPULATION) {
				final Population pop = (Population) children.get(p.x).get(p.y);
				new PopulationDialog(context, pop).show();
			}
		}
		
		/**
		 * Refills the building list in place, which is the same list object held in children,
		 * again sorted by name, then asks the list to redraw. invalidateViews(TAB_DATA) calls this
		 * after the settlement's buildings change.
		 */
		public void updateBuildings() {
			
			List<Object> b = children.get(LIST_BUILDINGS);
			b.clear();
			
			if (s.hasBuildings()) {
				Map<String, Building> bMap = new TreeMap<String, Building>();
				for (Building bldg : s.getBuildings())
					bMap.put(bldg.getData().name, bldg);
				for (String key : bMap.keySet())
					b.add(bMap.get(key));
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The theme is set before super.onCreate and the layout inflation so the views take it. With
	 * no world loaded, the activity closes at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.theme);
		super.onCreate(savedInstanceState);
		
		if (MainActivity.AppWorldMemory.world != null) {
			setContentView(R.layout.activity_settlement);
			create();
		}
		else
			finish();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here looks in the settlement
	 * layout.
	 */
	private void create() {
		
		s = GeneralMethods.getSettlement();
	    
	    TextView text = (TextView) findViewById(R.id.textHeader);
	    text.setTypeface(MainActivity.AppLayoutMemory.headerFont);
	    // Tapping the header opens a NameDialog to rename the settlement; updateName shows the
	    // result.
	    findViewById(R.id.textHeader).setOnClickListener(this);
	    updateName();
		
		findViewById(R.id.btnExit).setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabHost = (TabHost) findViewById(R.id.tabHost);
		// setup() must be called on a TabHost from a layout before any tab is added.
		tabHost.setup();
		
		// Each tab tag is its page number as a string, so parsing the tag gives the page to show.
		TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tag) {
				viewPager.setCurrentItem(Integer.parseInt(tag), true);
			}
		};
		
		tabHost.setOnTabChangedListener(listener);
		
		TabHost.TabSpec spec = tabHost.newTabSpec("0");
		spec.setContent(R.id.tab1);
		spec.setIndicator(null, new BitmapDrawable(getResources(), ImageMethods.getImage(this, ImageConstants.SETTLEMENT_INFO_50)));
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("1");
		spec.setContent(R.id.tab2);
		spec.setIndicator(null, new BitmapDrawable(getResources(), ImageMethods.getImage(this, ImageConstants.LEADERS_50)));
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("2");
		spec.setContent(R.id.tab3);
		spec.setIndicator(null, new BitmapDrawable(getResources(), ImageMethods.getImage(this, ImageConstants.PRODUCTION_BUILDING_50)));
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("3");
		spec.setContent(R.id.tab4);
		spec.setIndicator(null, new BitmapDrawable(getResources(), ImageMethods.getImage(this, ImageConstants.PRODUCTION_COMPANY_50)));
		tabHost.addTab(spec);
		
		// Reset on every create() so that the tab set and the pager's page set are decided by the
		// same test.
		buildSquadronTab = false;
		
		// The squadron tab needs both the "SB01" technology and a coastal sector; otherwise the
		// tabs stop at four.
		if (EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "SB01") &&
				MapMethods.isCoastal(MainActivity.AppWorldMemory.world.getMaps().get(s.getLevel()), s.getSector())) {
			
			buildSquadronTab = true;
			
			spec = tabHost.newTabSpec("4");
			spec.setContent(R.id.tab5);
			spec.setIndicator(null, new BitmapDrawable(getResources(), ImageMethods.getImage(this, ImageConstants.PRODUCTION_SQUADRON_50)));
			tabHost.addTab(spec);
		}
		
		// The adapter is built after all tabs exist because its constructor reads buildSquadronTab
		// to decide whether to add a fifth page.
		viewPager.setAdapter(new SettlementPagerAdapter(this));
		viewPager.setCurrentItem(0);
		
		// Leaving a page clears the selection, because selectedItem indexes the queue of the page
		// being left. The tab then follows the page.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				if (selectedView != null)
					deselectView();
				tabHost.setCurrentTab(position);
			}
		});
	}
	
	/**
	 * Shows one production queue, chosen by tab, for buildings, companies or squadrons. It wraps
	 * the settlement's queue list itself, so changes made to that queue show once the list is
	 * invalidated.
	 */
	private class ListAdapter extends ArrayAdapter<ProductionItem> implements View.OnClickListener
	{
		private List<ProductionItem> list;
	    private Context context;
	    private int tab;
		
		public ListAdapter(Context context, int resource, List<ProductionItem> objects, int tab) {
	        
			super(context, resource, objects);
			this.context = context;
	        this.list = objects;
	        this.tab = tab;
	    }
		
		/**
		 * Mode 5 is passed when an old row view is reused and mode 1 when a new one must be made;
		 * the ListMethods helper receives that choice.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int mode;
			
			if (convertView != null)
				mode = 5;
			else
				mode = 1;
			
			ProductionItem pi = list.get(position);
			
			if (tab == TAB_BUILD_BUILDING)
				convertView = ListMethods.getBuildingProductionItemView(context, convertView, mode, pi);
			else if (tab == TAB_BUILD_COMPANY)
				convertView = ListMethods.getCompanyProductionItemView(context, convertView, mode, pi);
			else if (tab == TAB_BUILD_SQUADRON)
				convertView = ListMethods.getSquadronProductionItemView(context, convertView, mode, pi);
			
			convertView.setOnClickListener(this);
			// The row's position becomes selectedItem in selectView, which the queue buttons use
			// as an index.
			convertView.setTag(position);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			
			selectView(v);
		}
	}
	
	/**
	 * Counts standing buildings plus queued ones that will take a new slot. Queued types with an
	 * "Effect" ability are skipped. Queued types of limit 1 or 2 are also skipped when a lower id
	 * of the same id/10 family already stands. For example, with 42 queued and 41 standing, 42/10
	 * and 41/10 are both 4 and 41 < 42, so 42 is not counted.
	 */
	private int getBuildingCount() {
		
		int count = SettlementMethods.getNumberBuildings(s);
		
		for (ProductionItem pi : s.getBuildingQueue()) {
			BuildingData data1 = GeneralMethods.getBuildingData(pi.getType());
			if (data1.abilities.keySet().contains("Effect"))
				continue;
			
			if (s.hasBuildings()) {
				if (data1.limit == 1 || data1.limit == 2) {
					boolean add = true;
					for (Building b : s.getBuildings()) {
						BuildingData data2 = b.getData();
						if (data1.id / 10 == data2.id / 10 && data2.id < data1.id)
							add = false;
					}
					if (!add)
						continue;
				}
			}
			count++;
		}
		
		return count;
	}
	
	/**
	 * Lists the building types the player may queue here, sorted by name. A type must be for all
	 * races or for the empire's race, have every required technology, fit the settlement size, be
	 * coastal if it needs a coast, and pass the level and water checks. It must then pass the rule
	 * for its limit value.
	 */
	private List<Object> getBuildingTypes() {
		
		List<Object> buildings = new ArrayList<Object>();
		boolean add;
		int effect;
		
		for (BuildingData data1 : MainActivity.AppWorldMemory.data.getBuildingData().values()) {
			
			if (data1.race != WorldData.RACE_ALL && data1.race != MainActivity.AppWorldMemory.empire.getRace().race)
				continue;
			
			add = true;
			
			for (String tech : data1.techReqs) {
				if (!EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, tech)) {
					add = false;
					break;
				}
			}
			if (!add)
				continue;
			
			// minSize is compared with the settlement's type number, so a type whose minSize is
			// larger than the settlement's type is skipped.
			if (data1.minSize > s.getTypeInt())
				continue;
			
			if (data1.reqCoast) {
				if (!MapMethods.isCoastal(MainActivity.AppWorldMemory.world.getMaps().get(s.getLevel()), s.getSector()))
					continue;
			}
			
			// Ability checks run until one refuses the type. add is still true from the technology
			// check when this loop starts.
			for (String ability : data1.abilities.keySet()) {
				if (ability.equals("Netherworld") || ability.equals("Surface")) {
					if (data1.abilities.get(ability) == 0) {
						// a zero value rules the building out on that level
						if (ability.equals("Netherworld") && s.getLevel() == 0
								|| ability.equals("Surface") && s.getLevel() == 1) {
							add = false;
							break;
						}
						// A zero on the other level does not refuse the type, and the loop moves
						// on to the next ability.
						continue;
					}
				}
				
				// Scans the square of sectors within the settlement's sight radius in the player's
				// remembered map. A terrain id of 10 or 11 satisfies the requirement, and sectors
				// not in memory are passed over.
				if (ability.equals("RequireWater") && data1.abilities.get(ability) == 1) {
					
					Map<Sector, MemoryLocation> map = MainActivity.AppWorldMemory.maps.get(s.getLevel());
					Sector sector = s.getSector();
					// Sight depends on settlement type. A sight of 2, for example, scans a 5 by 5
					// square of 25 sectors around the settlement.
					int sight = SettlementData.sight[s.getTypeInt()];
					
					effect = 0;
					
					for (int y = sector.getY() + sight; y >= sector.getY() - sight; y--) {
						for (int x = sector.getX() - sight; x <= sector.getX() + sight; x++) {
							MemoryLocation mloc = map.get(new Sector(x, y));
							if (mloc != null) {
								int terrainId = mloc.getTerrainId();
								if (terrainId == 10 || terrainId == 11) {
									effect = 1;
									// This break leaves only the x loop. The y loop goes on, but
									// effect stays 1.
									break;
								}
							}
						}
					}
					
					if (effect == 0) {
						add = false;
						break;
					}
				}
			}
			
			if (!add)
				continue;
			
			// Types with limit 0 are never offered.
			if (data1.limit == 0)
				continue;
			
			else if (data1.limit == 1) {
				// Limit 1 allows one per settlement per id/10 family. The type is refused if the
				// same or a higher id stands here, or if any member of the family is queued. A
				// lower id standing makes it an upgrade.
				add = true;
				// set when a lower level of the same building already stands here
				effect = 0;
				
				if (s.hasBuildings()) {
					for (Building b : s.getBuildings()) {
						BuildingData data2 = b.getData();
						if (data1.id / 10 == data2.id / 10) {
							if (data2.id >= data1.id)
								add = false;
							else
								effect = 1;
						}
					}
				}
				
				if (!add)
					continue;
				
				if (s.hasBuildingQueue()) {
					for (ProductionItem pi : s.getBuildingQueue()) {
						BuildingData data2 = GeneralMethods.getBuildingData(pi.getType());
						if (data1.id / 10 == data2.id / 10)
							add = false;
					}
				}
				
				if (!add)
					continue;
				
				// Only a type that takes a new slot (no "Effect" ability and not an upgrade) is
				// held to capacity. The count includes queued buildings.
				if (!data1.abilities.keySet().contains("Effect") && effect == 0) {
					if (getBuildingCount() >= SettlementMethods.getMaxBuildings(s))
						continue;
				}
				
				buildings.add(data1);
			}
			
			else if (data1.limit == 2) {
				// Limit 2 applies the same family rule across every settlement of the empire, with
				// no capacity check. Any match ends the search early.
				add = true;
				
				for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
					if (settlement.hasBuildings()) {
						for (Building b : settlement.getBuildings()) {
							BuildingData data2 = b.getData();
							if (data1.id / 10 == data2.id / 10) {
								if (data2.id >= data1.id)
									add = false;
							}
						}
					}
					if (!add)
						break;
					
					if (settlement.hasBuildingQueue()) {
						for (ProductionItem pi : settlement.getBuildingQueue()) {
							BuildingData data2 = GeneralMethods.getBuildingData(pi.getType());
							if (data1.id / 10 == data2.id / 10)
								add = false;
						}
					}
					if (!add)
						break;
				}
				
				if (add)
					buildings.add(data1);
			}
			
			else if (data1.limit == 3) {
				
				// Limit 3 is checked only against remaining capacity, counting the queue. Types
				// with any other limit value are offered with no further check.
				if (getBuildingCount() < SettlementMethods.getMaxBuildings(s))
					buildings.add(data1);
			}
			
			else
				buildings.add(data1);
		}
		
		// Sorts the offered types by name before any obsolete ones are removed, so the dialog
		// order is alphabetical.
		final Comparator<Object> a = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return (((BuildingData) o1).name).compareTo(((BuildingData) o2).name);
			}
		};
		Collections.sort(buildings, a);
		
		// getTab(1) is the building production page, whose checkbox decides whether obsolete
		// levels are hidden.
		View tab = getTab(1);
		boolean hideObsolete = ((CheckBox) tab.findViewById(R.id.checkbox1)).isChecked();
		
		// Keyed by id, each type removes the one just below it in its family. With 30, 31 and 32
		// listed, 31 removes 30 and 32 removes 31, so only 32 is offered. An id ending in 0
		// removes nothing.
		if (hideObsolete) {
			Map<Integer, BuildingData> data = new TreeMap<Integer, BuildingData>();
			for (Object o : buildings) {
				BuildingData bd = (BuildingData) o;
				data.put(bd.id, bd);
			}
			for (int id : data.keySet()) {
				if (id % 10 > 0) {
					id--;
					if (data.containsKey(id))
						buildings.remove(data.get(id));
				}
			}
		}
		
		return buildings;
	}
	
	/**
	 * Offers the empire's known company types for races living here, then adds labour squads and,
	 * with enough population, forced militia for each resident race other than the empire's own.
	 */
	private List<Object> getCompanyTypes() {
		
		// The set of races present is taken from the settlement's populations, with each race held
		// once.
		Set<Integer> race = new HashSet<Integer>();
		for (Population p : s.getPopulations())
			race.add(p.getRace());
		
		// getTab(2) is the company production page, whose checkbox hides types marked obsolete.
		View tab = getTab(2);
		boolean hideObsolete = ((CheckBox) tab.findViewById(R.id.checkbox1)).isChecked();
		
		List<Object> list = new ArrayList<Object>();
		
		for (CompanyData data : MainActivity.AppWorldMemory.empire.getMemory().getCompanyData()) {
			
			if (data.obsolete && hideObsolete)
				continue;
			
			if (!race.contains(data.race))
				continue;
			
			// Offensive companies need at least 2000 of their race living here. For RACE_KRANT the
			// compound assignment turns 2000 × 1.5 back into the int 3000.
			if (data.offensive > 0) {
				int UNIT = 2000;
				if (data.race == WorldData.RACE_KRANT)
					UNIT *= 1.5;
				if (SettlementMethods.getRacePopulation(s, data.race) < UNIT)
					continue;
			}
			
			// Engineer companies need the "EN01" technology.
			if (data.type.equals("Engineer"))
				if (!EmpireMethods.findTechnology(MainActivity.AppWorldMemory.empire, "EN01"))
					continue;
			
			list.add(data);
		}
		
		// Adds race-specific entries for foreign residents. Race 5 is also skipped when the empire
		// itself is RACE_ENDE.
		for (int r : race) {
			if (r == MainActivity.AppWorldMemory.empire.getRace().race)
				continue;
			
			if (r == 5 && MainActivity.AppWorldMemory.empire.getRace().race == WorldData.RACE_ENDE)
				continue;
			
			// The labour squad is found in the shared company data by a key built from the race's
			// name.
			String key = "All," + WorldData.race[r] + " labour squad";
			list.add(MainActivity.AppWorldMemory.data.getCompanyData().get(key));
			
			// Militia uses the same population threshold: 2000, or 3000 when r is 7.
			int UNIT = 2000;
			if (r == 7)
				UNIT *= 1.5;
			if (SettlementMethods.getRacePopulation(s, r) >= UNIT) {
				key = "All,Forced militia " + WorldData.race[r];
				list.add(MainActivity.AppWorldMemory.data.getCompanyData().get(key));
			}
		}
		
		return list;
	}
	
	/**
	 * Offers every squadron type the empire knows, with no filtering.
	 */
	private List<Object> getSquadronTypes() {
		
		List<Object> list = new ArrayList<Object>();
		for (SquadronData data : MainActivity.AppWorldMemory.empire.getMemory().getSquadronData())
			list.add(data);
		
		return list;
	}
	
	/**
	 * Builds every page once in its constructor and keeps them in pages. instantiateItem and
	 * destroyItem only attach and detach these views, so page contents last until the adapter is
	 * rebuilt. It also handles the pages' checkbox, buttons and long-press help.
	 */
	private class SettlementPagerAdapter extends PagerAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener
	{
		private Context context;
		private List<View> pages;
		private ExpandableListAdapter adapter;
		
		public SettlementPagerAdapter(Context c) {
			
			context = c;
			pages = new ArrayList<View>();
			// Resets the shared tab map. Each pages.add below is paired with a tabPositions.add so
			// that the two lists share indices.
			tabPositions = new ArrayList<Integer>();
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
	        /*------------------------------------------------------------------
	        tab 1
	        ------------------------------------------------------------------*/
			View v1 = inflater.inflate(R.layout.tab_settlement_data, null);
			// Long-pressing one of the four summary blocks opens its help text in onLongClick.
			v1.findViewById(R.id.layout1).setOnLongClickListener(this);
			
			BitmapDrawable image1 = new BitmapDrawable(getResources(), ImageMethods.getImage(context, ImageConstants.TREASURY_50));
            // setCompoundDrawables draws a drawable only within its bounds, so each icon gets a
            // square bounds of the button icon size.
            int size = context.getResources().getDimensionPixelSize(R.dimen.iconButtonSize);
            image1.setBounds(new Rect(0, 0, size, size));
            TextView text1 = (TextView) v1.findViewById(R.id.text1);
            text1.setCompoundDrawables(null, image1, null, null);
			
			v1.findViewById(R.id.layout2).setOnLongClickListener(this);
			
			BitmapDrawable image2 = new BitmapDrawable(getResources(), ImageMethods.getImage(context, ImageConstants.RESEARCH_50));
            image2.setBounds(new Rect(0, 0, size, size));
            TextView text3 = (TextView) v1.findViewById(R.id.text3);
            text3.setCompoundDrawables(null, image2, null, null);
			
			v1.findViewById(R.id.layout3).setOnLongClickListener(this);
			
			BitmapDrawable image3 = new BitmapDrawable(getResources(), ImageMethods.getImage(context, ImageConstants.PRODUCTION_50));
            image3.setBounds(new Rect(0, 0, size, size));
            TextView text5 = (TextView) v1.findViewById(R.id.text5);
            text5.setCompoundDrawables(null, image3, null, null);
			
			v1.findViewById(R.id.layout4).setOnLongClickListener(this);
			
			BitmapDrawable image4 = new BitmapDrawable(getResources(), ImageMethods.getImage(context, ImageConstants.FOOD_50));
            image4.setBounds(new Rect(0, 0, size, size));
            TextView text7 = (TextView) v1.findViewById(R.id.text7);
            text7.setCompoundDrawables(null, image4, null, null);
			
			// The layout5 row is tagged TAB_DATA so that onClick finds this page and toggles its
			// checkbox.
			v1.findViewById(R.id.layout5).setOnClickListener(this);
			v1.findViewById(R.id.layout5).setTag(TAB_DATA);
			
			// The listener is attached after setChecked, so setting the initial value does not
			// trigger onCheckedChanged.
			CheckBox auto = (CheckBox) v1.findViewById(R.id.checkbox1);
			auto.setChecked(s.getAutoImprove());
			auto.setOnCheckedChangeListener(this);
			
			// Sums wages of armies at the settlement's location. At an outpost of a type other
			// than 6 or 7 they pay in full; otherwise 75% is charged, truncated per army, so wages
			// of 205 become 153.
			int armyWages = 0;
			List<Army> armies = EmpireMethods.locationArmies(s.getSector(), s.getLevel(), MainActivity.AppWorldMemory.empire);
			for (Army a : armies) {
				int type = s.getTypeInt();
				if (SettlementMethods.isOutpost(s) && type != 6 && type != 7)
					armyWages += ArmyMethods.calcArmyWages(MainActivity.AppWorldMemory.empire, a);
				else
					armyWages += (int) (0.75 * ArmyMethods.calcArmyWages(MainActivity.AppWorldMemory.empire, a));
			}
			
			int buildCost = 0;
			int research = 0;
			int stable = 0;
			double taxBonus = 0.0d;
			
			// Gold cost, research, stable and tax bonuses are each multiplied by the number of
			// buildings of that kind.
			if (s.hasBuildings()) {
				
				for (Building b : s.getBuildings()) {
					
					buildCost += b.getData().goldCost * b.getNumber();
					
					if (b.getData().abilities.containsKey("Research"))
						research += (b.getData().abilities.get("Research") * b.getNumber());
					
					if (b.getData().abilities.containsKey("Stable"))
						stable += (b.getData().abilities.get("Stable") * b.getNumber());
					
					if (b.getData().abilities.containsKey("Taxes"))
						taxBonus += (b.getData().abilities.get("Taxes") * b.getNumber());
				}
			}
			
			// Per population: tax = (race bonus + 1 + building tax bonus + religion bonus) × 0.5 ×
			// (1 + loyalty tax effect). For example, 0.1, 0.2 and 0 bonuses with a 0.1 effect give
			// 1.3 × 0.5 × 1.1 = 0.715, so 1000 people pay 715.
			int revenue = 0;
			
			if (s.hasPopulations()) {
				
				for (Population p : s.getPopulations()) {
					
					double taxRate = 0.5d;
					double tax1 = MainActivity.AppWorldMemory.data.getRaceData().get(WorldData.race[p.getRace()]).taxBonus;
					double tax2 = MainActivity.AppWorldMemory.empire.getReligion().taxBonus;
					double tax3 = 0.0d;
					
					// Keeps the effect of the last tier whose required loyalty is not above this
					// population's loyalty, stopping at the first tier that is higher. Below the
					// first tier, the effect stays 0.
					for (int i = 0; i < LoyaltyData.loyaltyRequiredLevel.length; i++) {
						if (LoyaltyData.loyaltyRequiredLevel[i] > p.getLoyalty())
							break;
						tax3 = LoyaltyData.loyaltyTaxesEffect[i];
					}
					
					double tax = tax1 + 1.0d + taxBonus + tax2;
					tax *= taxRate;
					tax *= 1.0d + tax3;
					
					// The population is truncated to int before it is multiplied, and each share
					// is truncated again before it is added.
					revenue += (int) ((int) p.getPopulation() * tax);
				}
			}
			
			// Base research comes from the settlement type. Building research is added, and the
			// loyalty tier is then applied to that sum.
			int points = WorldData.researchPoints[s.getTypeInt()];
			
			int loyalty = SettlementMethods.getTotalLoyalty(s);
			double research2 = 0.0d;
			
			for (int i = 0; i < LoyaltyData.loyaltyRequiredLevel.length; i++) {
				if (LoyaltyData.loyaltyRequiredLevel[i] > loyalty)
					break;
				research2 = LoyaltyData.loyaltyResearchEffect[i];
			}
			
			points += research;
			
			// The loyalty bonus is truncated, but a positive rate gives at least 1. For example, 7
			// points at 0.1 makes 0.7, which rises to 1.
			int loyaltyEffect = (int) (research2 * (double) points);
			if (research2 > 0.0d && loyaltyEffect < 1)
				loyaltyEffect = 1;
			
			String ch = "";
			
			// With stable buildings, the production line also shows the higher mounted rate. Dwarf
			// empires label it as flying only.
			if (stable > 0) {
				int total = SettlementMethods.getCompanyConstructionValue(s);
				if (MainActivity.AppWorldMemory.empire.getRace().race == WorldData.RACE_DWARF)
					ch = String.format(" (Flying: %d)", total + stable);
				else
					ch = String.format(" (Cav/Fly: %d)", total + stable);
			}
			
			Resources resource = getResources();
			SettlementLog log = s.getLog();
			
			// Net gold is taxes minus building upkeep minus garrison wages; the text turns green
			// at zero or above and red below.
			int income = revenue - buildCost - armyWages;
			TextView text = (TextView) v1.findViewById(R.id.text1);
			text.setText(income >= 0 ? String.format("%+d", income) : String.format("%+d", income));
			if (income >= 0)
				text.setTextColor(resource.getColor(R.color.surplus_dark));
			else
				text.setTextColor(resource.getColor(R.color.deficit_dark));
			
			int corruption1 = s.getCorruption().getCorruptionLevel();
			// Shows accumulated corruption as a percent of 200. For example, 50 accumulated shows
			// as 25%.
			int corruption2 = (int) (s.getCorruption().getAccumulatedCorruption() / 200.0d * 100.0d);
			text = (TextView) v1.findViewById(R.id.text2);
			text.setText("Taxes: " + revenue + "\n" + "Corruption: " + corruption1 + " (" + corruption2 + "%)" + "\n" +
					"Building cost: " + buildCost + "\n" + "Garrison cost: " + armyWages);
			
			text = (TextView) v1.findViewById(R.id.text3);
			text.setText(String.format("%+d", points + loyaltyEffect));
			text.setTextColor(resource.getColor(R.color.surplus_dark));
			text = (TextView) v1.findViewById(R.id.text4);
			text.setText("From settlement: " + WorldData.researchPoints[s.getTypeInt()] + "\n" +
					"From buildings: " + research + "\n" + "Loyalty bonus: " + loyaltyEffect);
			
			text = (TextView) v1.findViewById(R.id.text6);
			text.setText("Buildings: " + SettlementMethods.getBuildingConstructionValue(s) + "\n" +
					"Companies: " + SettlementMethods.getCompanyConstructionValue(s) + ch);
			
			// Net food comes from the settlement log and is coloured like gold income.
			income = log.getFoodProduced() - log.getFoodEaten();
			text = (TextView) v1.findViewById(R.id.text7);
			text.setText(String.format("%+d", income));
			if (income >= 0)
				text.setTextColor(resource.getColor(R.color.surplus_dark));
			else
				text.setTextColor(resource.getColor(R.color.deficit_dark));
			
			text = (TextView) v1.findViewById(R.id.text8);
			// Storage is shown against six times the population. For example, 3000 stored with
			// 1000 people is 50%. A population of zero divides by 0.0, which in double arithmetic
			// gives infinity or NaN instead of throwing.
			text.setText(String.format("Producing: %d\nEaten: %d (%.2f/pop)\nStorage: %d (%.0f%%)",
					log.getFoodProduced(), log.getFoodEaten(), log.getFoodPerPop(), s.getStoredFood(),
					s.getStoredFood() / (double) (SettlementMethods.getTotalPopulation(s) * 6) * 100.0d));
			
			pages.add(v1);
			tabPositions.add(TAB_DATA);
			
	        /*------------------------------------------------------------------
	        tab 2
	        ------------------------------------------------------------------*/
			View v2 = inflater.inflate(R.layout.tab_settlement_groups, null);
			
	        // The adapter is kept in a field so that invalidateViews(TAB_DATA) can refresh its
	        // building group later.
	        adapter = new ExpandableListAdapter(context, s);
	        ExpandableListView list = (ExpandableListView) v2.findViewById(R.id.list);
	        list.setAdapter(adapter);
	        pages.add(v2);
	        tabPositions.add(TAB_GROUPS);
	        
	        /*------------------------------------------------------------------
	        tab 3
	        ------------------------------------------------------------------*/
			View v3 = inflater.inflate(R.layout.tab_settlement_production, null);
			
			ImageView icon = (ImageView) v3.findViewById(R.id.icon1);
        	icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.PRODUCTION_50));
        	
        	TextView header = (TextView) v3.findViewById(R.id.text1);
	        header.setText(R.string.aSettlement_textBuildingProduction);
	        
        	header = (TextView) v3.findViewById(R.id.text2);
        	// Shows building production per turn and standing buildings against capacity; queued
        	// buildings are not counted here.
        	header.setText(String.format("Production: %d PP/turn\n" + "Capacity: %d/%d buildings",
        			SettlementMethods.getBuildingConstructionValue(s),
        			SettlementMethods.getNumberBuildings(s),
        			SettlementMethods.getMaxBuildings(s)));
        	
        	// Tapping the row beside the hide-obsolete checkbox toggles that checkbox through
        	// onClick.
        	v3.findViewById(R.id.layout2).setOnClickListener(this);
        	v3.findViewById(R.id.layout2).setTag(TAB_BUILD_BUILDING);
        	
			header = (TextView) v3.findViewById(R.id.text3);
	        header.setText(R.string.aSettlement_textHideObsoleteBuildings);
			
        	// The adapter holds the settlement's building queue list itself, so queue edits appear
        	// after invalidateViews.
        	ListAdapter listAdapter = new ListAdapter(context, R.layout.list_generic_view, s.getBuildingQueue(), TAB_BUILD_BUILDING);
	        ListView list2 = (ListView) v3.findViewById(R.id.list);
	        list2.setAdapter(listAdapter);
	        
        	// The empty-queue text is hidden when the queue has items, and shown again by
        	// setEmptyTextVisibility once it empties.
        	if (s.hasBuildingQueue())
        		v3.findViewById(R.id.text5).setVisibility(View.GONE);
	        
	        // Each queue button carries its tab id as a tag, so a single onClick serves all
	        // production pages.
	        v3.findViewById(R.id.btnAdd).setOnClickListener(this);
	        v3.findViewById(R.id.btnAdd).setTag(TAB_BUILD_BUILDING);
	        v3.findViewById(R.id.btnRemove).setOnClickListener(this);
	        v3.findViewById(R.id.btnRemove).setTag(TAB_BUILD_BUILDING);
	        v3.findViewById(R.id.btnUp).setOnClickListener(this);
	        v3.findViewById(R.id.btnUp).setTag(TAB_BUILD_BUILDING);
	        v3.findViewById(R.id.btnDown).setOnClickListener(this);
	        v3.findViewById(R.id.btnDown).setTag(TAB_BUILD_BUILDING);
	        
	        pages.add(v3);
	        tabPositions.add(TAB_BUILD_BUILDING);
	        
	        /*------------------------------------------------------------------
	        tab 4
	        ------------------------------------------------------------------*/
			View v4 = inflater.inflate(R.layout.tab_settlement_production, null);
			
			icon = (ImageView) v4.findViewById(R.id.icon1);
        	icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.PRODUCTION_50));
        	
        	header = (TextView) v4.findViewById(R.id.text1);
	        header.setText(R.string.aSettlement_textCompanyProduction);
	        
	        String line = "";
        	
	        // With stable buildings, footmen and mounted companies get separate rates, the mounted
	        // rate being higher by the stable total.
	        if (stable > 0) {
	        	int CON = SettlementMethods.getCompanyConstructionValue(s);
	        	line = String.format("Footmen: %d PP/turn" + "\n" + "Cavalry/Flying: %d PP/turn", CON, CON + stable);
	        }
	        else {
	        	line = String.format("Production: %d PP/turn",
	        			SettlementMethods.getCompanyConstructionValue(s));
	        }
	        header = (TextView) v4.findViewById(R.id.text2);
        	header.setText(line);
        	
        	v4.findViewById(R.id.layout2).setOnClickListener(this);
        	v4.findViewById(R.id.layout2).setTag(TAB_BUILD_COMPANY);
        	
			header = (TextView) v4.findViewById(R.id.text3);
	        header.setText(R.string.aSettlement_textHideObsoleteCompanies);
			
        	// The company page reuses the production layout, wrapping the company queue.
        	listAdapter = new ListAdapter(context, R.layout.list_generic_view, s.getCompanyQueue(), TAB_BUILD_COMPANY);
	        list2 = (ListView) v4.findViewById(R.id.list);
	        list2.setAdapter(listAdapter);
	        
        	if (s.hasCompanyQueue())
        		v4.findViewById(R.id.text5).setVisibility(View.GONE);
	        
	        v4.findViewById(R.id.btnAdd).setOnClickListener(this);
	        v4.findViewById(R.id.btnAdd).setTag(TAB_BUILD_COMPANY);
	        v4.findViewById(R.id.btnRemove).setOnClickListener(this);
	        v4.findViewById(R.id.btnRemove).setTag(TAB_BUILD_COMPANY);
	        v4.findViewById(R.id.btnUp).setOnClickListener(this);
	        v4.findViewById(R.id.btnUp).setTag(TAB_BUILD_COMPANY);
	        v4.findViewById(R.id.btnDown).setOnClickListener(this);
	        v4.findViewById(R.id.btnDown).setTag(TAB_BUILD_COMPANY);
	        
	        pages.add(v4);
	        tabPositions.add(TAB_BUILD_COMPANY);
	        
	        /*------------------------------------------------------------------
	        tab 5
	        ------------------------------------------------------------------*/
	        if (buildSquadronTab) {
	        	
				// Built only when the squadron tab was added in create(), which keeps pages and
				// tabs equal in number. This page's layout2 row gets no listener.
				View v5 = inflater.inflate(R.layout.tab_settlement_production, null);
				
	        	icon = (ImageView) v5.findViewById(R.id.icon1);
	        	icon.setImageBitmap(ImageMethods.getImage(context, ImageConstants.PRODUCTION_50));
	        	
	        	header = (TextView) v5.findViewById(R.id.text1);
		        header.setText(R.string.aSettlement_textSquadronProduction);
		        
	        	header = (TextView) v5.findViewById(R.id.text2);
	        	header.setText(String.format("Capacity: %d PP/turn",
	        			SettlementMethods.getSquadronConstructionValue(s)));
				
				header = (TextView) v5.findViewById(R.id.text3);
		        header.setText(R.string.aSettlement_textQueue);
		        
	        	listAdapter = new ListAdapter(context, R.layout.list_generic_view, s.getSquadronQueue(), TAB_BUILD_SQUADRON);
		        list2 = (ListView) v5.findViewById(R.id.list);
		        list2.setAdapter(listAdapter);
		        
	        	if (s.hasSquadronQueue())
	        		v5.findViewById(R.id.text5).setVisibility(View.GONE);
		        
		        v5.findViewById(R.id.btnAdd).setOnClickListener(this);
		        v5.findViewById(R.id.btnAdd).setTag(TAB_BUILD_SQUADRON);
		        v5.findViewById(R.id.btnRemove).setOnClickListener(this);
		        v5.findViewById(R.id.btnRemove).setTag(TAB_BUILD_SQUADRON);
		        v5.findViewById(R.id.btnUp).setOnClickListener(this);
		        v5.findViewById(R.id.btnUp).setTag(TAB_BUILD_SQUADRON);
		        v5.findViewById(R.id.btnDown).setOnClickListener(this);
		        v5.findViewById(R.id.btnDown).setTag(TAB_BUILD_SQUADRON);
		        
		        pages.add(v5);
		        tabPositions.add(TAB_BUILD_SQUADRON);
	        }
		}
		
	    @Override
	    public void destroyItem(View collection, int position, Object view) {
	    	((ViewPager) collection).removeView((View) view);
	    }
	
	    @Override
	    public int getCount() {
	        return(pages.size());
	    }
	
	    /**
	     * Returns the prebuilt view for the position rather than inflating one.
	     */
	    @Override
	    public Object instantiateItem(View collection, int position) {
	    	
	    	View v = pages.get(position);
	            
	        ((ViewPager) collection).addView(v, 0);
	        return v;
	    }
	
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == ((View) object);
	    }

		@Override
		public Parcelable saveState() {
			// Returns null, so the pager saves no state of its own.
			return null;
		}

		/**
		 * Among the pages' checkboxes, only the data page's auto-improve box registers this
		 * listener. Turning it on with no terrain project under way starts one through
		 * GeneralMethods.
		 */
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			
			int id = button.getId();
			if (id == R.id.checkbox1) {
				s.setAutoImprove(isChecked);
				if (isChecked && s.getTerrainProject() == null)
					GeneralMethods.updateImproveSector(s);
			}
		}

		@Override
		public void onClick(View view) {
			
			int id = view.getId();
			
			// Opens a ListDialog of allowed types for the tab. With no building type allowed, an
			// error dialog is shown instead. The company and squadron dialogs open even when their
			// list is empty.
			if (id == R.id.btnAdd) {
				int tab = (Integer) view.getTag();
				
				ListDialog dialog = null;
				
				if (tab == TAB_BUILD_BUILDING) {
					List<Object> list = getBuildingTypes();
					if (!list.isEmpty())
						dialog = new ListDialog(context, 4, list);
					else
						new TextDialog(context, R.string.dText_error_headerOrderFailed,
								R.string.dText_error_textMaxBuildings, 1651, true).show();
				}
				else if (tab == TAB_BUILD_COMPANY) {
					dialog = new ListDialog(context, 5, getCompanyTypes());
				}
				else if (tab == TAB_BUILD_SQUADRON) {
					dialog = new ListDialog(context, 6, getSquadronTypes());
				}

				if (dialog != null) {
					dialog.setOwnerActivity((Activity) context);
					dialog.show();
				}
			}
			
			else if (id == R.id.btnRemove) {
				
				// Changing page clears the selection, so the selected row belongs to the queue of
				// the page whose button was pressed.
				if (selectedView != null) {
					
					int tab = (Integer) view.getTag();
					List<ProductionItem> list = null;
					
					if (tab == TAB_BUILD_BUILDING)
						list = s.getBuildingQueue();
					else if (tab == TAB_BUILD_COMPANY)
						list = s.getCompanyQueue();
					else if (tab == TAB_BUILD_SQUADRON)
						list = s.getSquadronQueue();
					
					// Removes by int index. When the queue becomes empty, the page's empty text is
					// shown again.
					list.remove(selectedItem);
					if (list.size() == 0)
						setEmptyTextVisibility(tab, View.VISIBLE);
					
					// The selection is cleared before the redraw, because after removal its index
					// and view refer to a different row.
					deselectView();
					ListView listView = (ListView) pages.get(tabPositions.indexOf(tab)).findViewById(R.id.list);
					listView.invalidateViews();
				}
			}
			
			else if (id == R.id.btnUp) {
				
				if (selectedView != null) {
					
					// Moving up needs a row above. For example, selectedItem 2 is removed and put
					// back at 1, and the highlight is then cleared.
					if (selectedItem > 0) {
						
						int tab = (Integer) view.getTag();
						List<ProductionItem> list = null;
						
						if (tab == TAB_BUILD_BUILDING)
							list = s.getBuildingQueue();
						else if (tab == TAB_BUILD_COMPANY)
							list = s.getCompanyQueue();
						else if (tab == TAB_BUILD_SQUADRON)
							list = s.getSquadronQueue();
						
						ProductionItem pi = list.remove(selectedItem);
						list.add(selectedItem - 1, pi);
						
						deselectView();
						ListView listView = (ListView) pages.get(tabPositions.indexOf(tab)).findViewById(R.id.list);
						listView.invalidateViews();
					}
				}
			}
			
			else if (id == R.id.btnDown) {
				
				if (selectedView != null) {
					
					int tab = (Integer) view.getTag();

					List<ProductionItem> list = null;
					
					if (tab == TAB_BUILD_BUILDING)
						list = s.getBuildingQueue();
					else if (tab == TAB_BUILD_COMPANY)
						list = s.getCompanyQueue();
					else if (tab == TAB_BUILD_SQUADRON)
						list = s.getSquadronQueue();
					
					// Moving down needs a row below. The last row, at size - 1, stays in place and
					// stays selected.
					if (selectedItem < list.size() - 1) {
						
						ProductionItem pi = list.remove(selectedItem);
						list.add(selectedItem + 1, pi);
						
						deselectView();
						ListView listView = (ListView) pages.get(tabPositions.indexOf(tab)).findViewById(R.id.list);
						listView.invalidateViews();
					}
				}
			}
			
			else if (id == R.id.layout2 || id == R.id.layout5) {
				int tab = (Integer) view.getTag();
				View v = pages.get(tabPositions.indexOf(tab));
				v.findViewById(R.id.checkbox1).performClick();
			}
		}

		/**
		 * Picks the help title, text and icon for the long-pressed summary block and shows them in
		 * a TextDialog.
		 */
		@Override
		public boolean onLongClick(View v) {
			
			int title = -1;
			int details = -1;
			int icon = -1;
			
			int id = v.getId();
			
			if (id == R.id.layout1) {
				title = R.string.helpH_aSettlement_economy;
				details = R.string.helpT_aSettlement_economy;
				icon = 1601;
			}
			
			else if (id == R.id.layout2) {
				title = R.string.helpH_aSettlement_research;
				details = R.string.helpT_aSettlement_research;
				icon = 1491;
			}
			
			else if (id == R.id.layout3) {
				title = R.string.helpH_aSettlement_production;
				details = R.string.helpT_aSettlement_production;
				icon = 1451;
			}
			
			else if (id == R.id.layout4) {
				title = R.string.helpH_aSettlement_food;
				details = R.string.helpT_aSettlement_food;
				icon = 1311;
			}

			new TextDialog(context, title, details, icon, true).show();
			return true;
		}
	}
	
	/**
	 * Handles the activity-level views: the header opens the rename dialog and the exit button
	 * closes the screen.
	 */
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.textHeader) {
			NameDialog dialog = new NameDialog(this, 4);
			dialog.setOwnerActivity(this);
			dialog.show();
		}
		else if (id == R.id.btnExit)
			finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The menu key opens the options dialog and consumes the event; other keys go on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			OptionsDialog dialog = new OptionsDialog(this);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Requires selectedView to be non-null; every caller checks it first.
	 */
	private void deselectView() {
		
		selectedItem = -1;
		selectedView.setBackgroundColor(Color.TRANSPARENT);
		selectedView = null;
	}
	
	private void selectView(View view) {
		
		// Tapping the row that is already selected leaves it selected; the earlier highlight is
		// cleared only when another row is chosen.
		if (view == selectedView)
			return;
		
		if (selectedView != null)
			selectedView.setBackgroundColor(Color.TRANSPARENT);
		
		selectedItem = (Integer) view.getTag();
		selectedView = view;
		
		selectedView.setBackgroundColor(getResources().getColor(R.color.selected_item));
	}
	
	/**
	 * Turns a TAB_ constant into its page view through tabPositions.
	 */
	private View getTab(int tab) {
		
		SettlementPagerAdapter adapter = (SettlementPagerAdapter) viewPager.getAdapter();
		return adapter.pages.get(tabPositions.indexOf(tab));
	}
	
	/**
	 * Shows or hides the empty-queue text of a production page; text5 is looked up on the page
	 * that getTab returns.
	 */
	public void setEmptyTextVisibility(int tab, int visibility) {
		
		View tabView	= getTab(tab);
		View text		= tabView.findViewById(R.id.text5);
		text.setVisibility(visibility);
	}
	
	/**
	 * TAB_DATA refreshes the building group of the grouped list; any other tab redraws the queue
	 * list on that tab's page.
	 */
	public void invalidateViews(int tab) {
		
		if (tab == TAB_DATA) {
			ExpandableListAdapter adapter = ((SettlementPagerAdapter) viewPager.getAdapter()).adapter;
			adapter.updateBuildings();
		}
		
		else {
			View tabView	= ((SettlementPagerAdapter) viewPager.getAdapter()).pages.get(tabPositions.indexOf(tab));
			ListView list	= (ListView) tabView.findViewById(R.id.list);
			list.invalidateViews();
		}
	}
	
	/**
	 * Called from create() and again after the name dialog, so the header shows the current name.
	 */
	public void updateName() {
		
		TextView text = (TextView) findViewById(R.id.textHeader);
		text.setText(s.getName());
	}
}
