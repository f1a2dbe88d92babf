/*
 * Collects the settings for a new game on four swipeable pages (race, religion, world and computer
 * opponents) and, on confirm, packs them into a Bundle and starts ProgressActivity by class name
 * before closing itself. A TabHost and a ViewPager are kept in step: choosing a tab moves the
 * pager, and swiping the pager selects the tab. The pager adapter builds all four pages once, and
 * its constructor also sets the activity-wide state that other methods and the dialogs read:
 * empireColor, racesPerLevel and allComputers. So the adapter must be attached before
 * updateComputers or any other method that looks up a page.
 */
package com.norlevio.king.rising.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.AIInfo;
import com.norlevio.king.empires.app.IntegerSpinnerAdapter;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.rising.MainActivity.AppLayoutMemory;
import com.norlevio.king.rising.app.dialogs.ColorDialog;
import com.norlevio.king.rising.app.dialogs.EditAiDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods.EmpireColor;
import com.norlevio.king.rising.app.methods.ListMethods;

import java.util.ArrayList;
import java.util.List;

public class CreateGameActivity extends Activity implements OnClickListener
{
 /**
  * Tab codes, not indexes. TAB_POSITIONS gives each code its pager index, here race 0, religion 1,
  * world 2, computer 3, and getTabPosition maps a code back to its index.
  */
 private static final int TAB_COMPUTER=1,TAB_RACE=2,TAB_RELIGION=3,TAB_WORLD=4;
 private final int[] TAB_POSITIONS={TAB_RACE, TAB_RELIGION, TAB_WORLD, TAB_COMPUTER};
 
 private TabHost tabHost;
 private ViewPager viewPager;
 
 private EmpireColor empireColor;
 private int racesPerLevel;
 private List<AIInfo> allComputers;
 
 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  setTheme(R.style.theme);
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_creategame);
  
  ((TextView)findViewById(R.id.textHeader)).setText(getString(R.string.aCreateGame_header));
  ((TextView)findViewById(R.id.textHeader)).setTypeface(AppLayoutMemory.headerFont);
  
  findViewById(R.id.btnExit).setOnClickListener(this);
  findViewById(R.id.btnCreateWorld).setOnClickListener(this);
   
  viewPager=(ViewPager)findViewById(R.id.pager);
  
  tabHost=(TabHost)findViewById(R.id.tabHost);
  tabHost.setup();
  tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
  {
   @Override
   public void onTabChanged(String tabId)
   {
    // Each tab id is the string form of its pager index ("0" to "3"), so parsing it gives the page
    // to show.
    viewPager.setCurrentItem(Integer.parseInt(tabId),true); //switch to new tab
   }
  });
  
  TabSpec spec1=tabHost.newTabSpec("0");
  spec1.setContent(R.id.tab1);
  TabSpec spec2=tabHost.newTabSpec("1");
  spec2.setContent(R.id.tab2);
  TabSpec spec3=tabHost.newTabSpec("2");
  spec3.setContent(R.id.tab3);
  TabSpec spec4=tabHost.newTabSpec("3");
  spec4.setContent(R.id.tab4);
  
  // Labels spec i after the tab code at TAB_POSITIONS[i], so spec1 gets "Race" and spec4 gets
  // "Computer" for the order above.
  for(int i=0; i<TAB_POSITIONS.length; i++)
  {
   TabSpec spec=null;
   if(i==0) spec=spec1; else if(i==1) spec=spec2; else if(i==2) spec=spec3; else if(i==3) spec=spec4;
   
   if(TAB_POSITIONS[i]==TAB_COMPUTER) spec.setIndicator("Computer");
   else if(TAB_POSITIONS[i]==TAB_RACE) spec.setIndicator("Race");
   else if(TAB_POSITIONS[i]==TAB_RELIGION) spec.setIndicator("Religion");
   else if(TAB_POSITIONS[i]==TAB_WORLD) spec.setIndicator("World");
  }
  
  tabHost.addTab(spec1);
  tabHost.addTab(spec2);
  tabHost.addTab(spec3);
  tabHost.addTab(spec4);
  
  // The adapter constructor inflates every page and sets empireColor, racesPerLevel and
  // allComputers, so it has to run before updateComputers below.
  viewPager.setAdapter(new CreateGamePagerAdapter(this));
  
  updateComputers();
  
  viewPager.setCurrentItem(0);
      
  // Swiping selects the matching tab, which in turn asks the pager for the same page through
  // onTabChanged.
  viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
   {
    @Override
    public void onPageSelected(int position)
    {
     tabHost.setCurrentTab(position);
    }
  });
 }
 
 private void createWorld()
 {
  CreateGamePagerAdapter cgpa=((CreateGamePagerAdapter)viewPager.getAdapter());
  // Each widget is found inside its own page view, looked up by pager index, because the pages
  // reuse ids such as spinner1 and text1.
  String name=((EditText)cgpa.pages.get(getTabPosition(TAB_RACE)).findViewById(R.id.editText1)).getText().toString();
  int race=(Integer)((Spinner)cgpa.pages.get(getTabPosition(TAB_RACE)).findViewById(R.id.spinner1)).getSelectedItem();
  int religion=(Integer)((Spinner)cgpa.pages.get(getTabPosition(TAB_RELIGION)).findViewById(R.id.spinner1)).getSelectedItem();
  View v=cgpa.pages.get(getTabPosition(TAB_WORLD));
  //map size: 0 for the first radio button, 2 for the third, 1 otherwise
  int size=1;
  if(((RadioButton)v.findViewById(R.id.radiobutton1)).isChecked()) size=0;
  else if(((RadioButton)v.findViewById(R.id.radiobutton3)).isChecked()) size=2;
  boolean surroundingTowns=((CheckBox)v.findViewById(R.id.checkbox6)).isChecked();
  boolean neutrals=((CheckBox)v.findViewById(R.id.checkbox1)).isChecked();
  boolean know_elim=((CheckBox)v.findViewById(R.id.checkbox7)).isChecked(); 
  boolean cond1=((CheckBox)v.findViewById(R.id.checkbox2)).isChecked();
  boolean cond2=((CheckBox)v.findViewById(R.id.checkbox3)).isChecked();
  boolean cond3=((CheckBox)v.findViewById(R.id.checkbox4)).isChecked();
  boolean cond4=((CheckBox)v.findViewById(R.id.checkbox5)).isChecked();
  
  //START THE NEW ACTIVITY HERE
  Bundle b=new Bundle();
  b.putString("name",name);
  // The colour is stored as the decimal text of the int returned by getColor.
  b.putString("color",""+empireColor.getColor(getResources()));
  b.putInt("race",race);
  b.putInt("religion",religion);
  b.putInt("racesPerLevel",racesPerLevel);
  
  // Only the first racesPerLevel*2-1 opponents are sent, for example 3 when racesPerLevel is 2,
  // under keys AiName0 to AiName2. allComputers holds 7 entries, enough for the top level of 4.
  for(int i=0; i<(racesPerLevel*2)-1; i++)
  {
   AIInfo ai=allComputers.get(i);
   b.putString("AiName"+i,ai.getName());
   b.putInt("AiRace"+i,ai.getRace());
   b.putInt("AiReligion"+i,ai.getReligion());
   b.putInt("AiBonus"+i,ai.getBonus());
  }
  
  b.putInt("mapSize",size);
  b.putBoolean("extraTown",surroundingTowns);
  b.putBoolean("neutrals",neutrals);
  b.putBoolean("observeMode",know_elim);
  b.putBoolean("dominator",cond1);
  b.putBoolean("soleSurvivor",cond2);
  b.putBoolean("headOfThePack",cond3);
  b.putBoolean("lordOfTheRealms",cond4);
  
  Intent intent=new Intent();
  // The receiving side finds the Bundle under the package name plus ".Bundle", and the action is
  // set to "2".
  intent.putExtra(AppLayoutMemory.packageName+".Bundle",b);
  intent.setAction("2");
  intent.setClassName(AppLayoutMemory.packageName,AppLayoutMemory.packageName+".rising.app.activities.ProgressActivity");
  startActivity(intent);
  // Finishing removes this screen, so going back from the next activity does not return here.
  finish();
 }
 
 private int getTabPosition(int tabCode)
 {
  // Returns -1 for an unknown code. Every code used in this class is listed in TAB_POSITIONS.
  for(int i=0; i<TAB_POSITIONS.length; i++) if(TAB_POSITIONS[i]==tabCode) return i;
  return -1;
 }
 
 @Override
 public void onClick(View view)
 {
  if(view.getId()==R.id.btnExit) finish();
  else if(view.getId()==R.id.btnCreateWorld) createWorld();
 }
 
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event)
 {
  // The menu key opens the options dialog and is consumed. Every other key goes to the default
  // handling.
  if(keyCode==KeyEvent.KEYCODE_MENU)
  {
   OptionsDialog dialog=new OptionsDialog(this);
   dialog.show();
   return true;
  }
  
  return super.onKeyDown(keyCode,event);
 }
 
 /**
  * Only stores the colour. updateSelectColorButton has to be called for the button to show it.
  */
 public void setEmpireColor(EmpireColor color)
 {
  this.empireColor=color;
 }
 
 public void updateSelectColorButton()
 {
  // Repaints the colour button on the race page as a square of iconButtonSize pixels using the
  // current empireColor.
  Button btnSelectColor=(Button)((CreateGamePagerAdapter)viewPager.getAdapter()).pages.get(getTabPosition(TAB_RACE)).findViewById(R.id.btnSelectColor);
  int buttonSize=getResources().getDimensionPixelSize(R.dimen.iconButtonSize);
  GeneralMethods.setButtonBackground(this,btnSelectColor,empireColor,-1,new Point(buttonSize,buttonSize));
 }
 
 public void updateComputers()
 {
  // Redraws the opponent rows and shows the opponent count, for example "7" when racesPerLevel is
  // 4.
  View computers=((CreateGamePagerAdapter)viewPager.getAdapter()).pages.get(getTabPosition(TAB_COMPUTER));
  ((ListView)computers.findViewById(R.id.list)).invalidateViews();
  ((TextView)computers.findViewById(R.id.text1)).setText(""+((racesPerLevel*2)-1));
 }
 
 /**
  * Maps difficulty 1 to 4 onto bonus 0 to 3, so level 3 gives 2. Any other level gives 0.
  */
 private int getAiBonus(int level)
 {
  int bonus=0;
  if(level==2) bonus=1;
  else if(level==3) bonus=2;
  else if(level==4) bonus=3;
  return bonus;
 }
 
 private class CreateGamePagerAdapter extends PagerAdapter implements OnClickListener, OnItemSelectedListener
 {
  /**
   * pages is keyed by pager index and keeps each view after the pager removes it, so widget state
   * survives swiping away.
   */
  private Context context;
  private SparseArray<View> pages;
  private List<Integer> races,religions;
  private int startRace, startReligion;
  private List<AIInfo> computers;
  private List<Integer> difficulties;
  
  public CreateGamePagerAdapter(Context context)
  {
   this.context=context;
   this.pages=new SparseArray<View>();
   
   races=GeneralMethods.getRaceList(this.context);
   // Start selections are list indexes of the values 6 and 4. indexOf gives -1 if a value is
   // absent.
   startRace=races.indexOf(6);
   
   religions=GeneralMethods.getReligionList(this.context);
   startReligion=religions.indexOf(4);
   
   LayoutInflater li=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   //TAB 1 ----------------------------------------------------------------------------------------------------------------------------
   View tab1=li.inflate(R.layout.tab_creategame_race,null);
   
   // The default colour is set here, so empireColor is non-null only after the adapter has been
   // built.
   empireColor=EmpireColor.GREEN;
   Button btnSelectColor=(Button)tab1.findViewById(R.id.btnSelectColor);
   btnSelectColor.setOnClickListener(this);
   int buttonSize=CreateGameActivity.this.getResources().getDimensionPixelSize(R.dimen.iconButtonSize);
   GeneralMethods.setButtonBackground(this.context,btnSelectColor,empireColor,-1,new Point(buttonSize,buttonSize));
   
   Spinner spinner=(Spinner)tab1.findViewById(R.id.spinner1);
   spinner.setAdapter(new IntegerSpinnerAdapter(this.context,5,races));
   spinner.setOnItemSelectedListener(this);
   spinner.setSelection(startRace);
   
   //TAB 2 ----------------------------------------------------------------------------------------------------------------------------
   View tab2=li.inflate(R.layout.tab_creategame_religion,null);
   
   spinner=(Spinner)tab2.findViewById(R.id.spinner1);
   spinner.setAdapter(new IntegerSpinnerAdapter(this.context,6,religions));
   spinner.setOnItemSelectedListener(this);
   spinner.setSelection(startReligion);
   
   //TAB 3 ----------------------------------------------------------------------------------------------------------------------------
   View tab3=li.inflate(R.layout.tab_creategame_world,null);
   
   // Tapping a row layout toggles the checkbox it holds, handled in onClick below.
   tab3.findViewById(R.id.layout1).setOnClickListener(this);
   // Because ! binds before ==, this reads as "getCreatedGame() is false"; only then does the
   // neutrals box start checked.
   if(!AppLayoutMemory.settings.getCreatedGame()==true)
    ((CheckBox)tab3.findViewById(R.id.checkbox1)).setChecked(true);
   tab3.findViewById(R.id.layout3).setOnClickListener(this);
   tab3.findViewById(R.id.layout4).setOnClickListener(this);
   tab3.findViewById(R.id.layout5).setOnClickListener(this);
   tab3.findViewById(R.id.layout6).setOnClickListener(this);
   
   //TAB 4 ----------------------------------------------------------------------------------------------------------------------------
   View tab4=li.inflate(R.layout.tab_creategame_computers,null);
   
   tab4.findViewById(R.id.btnMinus1).setOnClickListener(this);
   tab4.findViewById(R.id.btnPlus1).setOnClickListener(this);
   // Difficulty values 1 to 4. The spinner starts on value 1, which gives bonus 0.
   difficulties=new ArrayList<Integer>();
   difficulties.add(1);
   difficulties.add(2);
   difficulties.add(3);
   difficulties.add(4);
   
   spinner=(Spinner)tab4.findViewById(R.id.spinner1);
   spinner.setAdapter(new IntegerSpinnerAdapter(this.context,2,difficulties));
   spinner.setOnItemSelectedListener(this);
   spinner.setSelection(difficulties.indexOf(1));
   
   racesPerLevel=1;
   
   allComputers=new ArrayList<AIInfo>();
   // Builds 7 opponents (racesPerLevel is still 1 here), enough for the 4*2-1 opponents at the top
   // level. Each starts at bonus 0.
   for(int i=0; i<racesPerLevel*7; i++) allComputers.add(new AIInfo("",9,10,getAiBonus(1)));
   
   // computers is the shown prefix of allComputers and always has racesPerLevel*2-1 entries,
   // starting with 1.
   computers=new ArrayList<AIInfo>();
   computers.add(allComputers.get(0));
   
   ListView listView=(ListView)tab4.findViewById(R.id.list);
   listView.setAdapter(new ListAdapter(this.context,1,computers));
   
   //SET THIS TAB VALUE ----------------------------------------------------------------------------------------------------------
   for(int i=0; i<TAB_POSITIONS.length; i++)
   {
    // Files each page under the pager index of its tab code, so pages.get(getTabPosition(code))
    // finds it.
    if(TAB_POSITIONS[i]==TAB_RACE) this.pages.put(i,tab1);
    else if(TAB_POSITIONS[i]==TAB_RELIGION) this.pages.put(i,tab2);
    else if(TAB_POSITIONS[i]==TAB_WORLD) this.pages.put(i,tab3);
    else if(TAB_POSITIONS[i]==TAB_COMPUTER) this.pages.put(i,tab4);
   }
   
   // Fills the description texts for the initial race and religion selections.
   updateRaceTab(startRace);
   updateReligionTab(startReligion);
  }
  
  @Override
  public int getCount()
  {
   return this.pages.size();
  }

  @Override
  public Object instantiateItem(View container, int position)
  {
   // Adds the prebuilt view instead of inflating a new one, so the same widget objects live for
   // the whole screen.
   View v=this.pages.get(position);
   ((ViewPager)container).addView(v,0);
   return v;
  }
  
  @Override
  public void destroyItem(View container, int position, Object object)
  {
   ((ViewPager)container).removeView((View)object);
  }

  @Override
  public boolean isViewFromObject(View container, Object object)
  {
   return (container==((View)object));
  }

  @Override
  public Parcelable saveState()
  {
   // Returns no pager state, so nothing of the pager is saved by this adapter.
   return null;
  }
  
  @Override
  public void onClick(View view)
  {
   if(view.getId()==R.id.btnMinus1)
   {
    // Removing two opponents keeps the count at racesPerLevel*2-1, for example 5 down to 3 when
    // going from 3 to 2. The dropped AIInfo objects stay in allComputers with their edits.
    if(racesPerLevel>1)
    {
     racesPerLevel--;
     computers.remove(computers.size()-1);
     computers.remove(computers.size()-1);
     updateComputers();
    }
   }else if(view.getId()==R.id.btnPlus1)
   {
    // Each add takes allComputers at the current size, so going from 1 to 2 appends entries 1 and
    // 2. The cap of 4 gives 7 entries, the size of allComputers.
    if(racesPerLevel<4)
    {
     racesPerLevel++;
     computers.add(allComputers.get(computers.size()));
     computers.add(allComputers.get(computers.size()));
     updateComputers();
    }
   }else if(view.getId()==R.id.layout1) CreateGameActivity.this.findViewById(R.id.checkbox1).performClick();
   else if(view.getId()==R.id.layout3) CreateGameActivity.this.findViewById(R.id.checkbox3).performClick();
   else if(view.getId()==R.id.layout4) CreateGameActivity.this.findViewById(R.id.checkbox4).performClick();
   else if(view.getId()==R.id.layout5) CreateGameActivity.this.findViewById(R.id.checkbox5).performClick();
   else if(view.getId()==R.id.layout6) CreateGameActivity.this.findViewById(R.id.checkbox6).performClick();
   else if(view.getId()==R.id.btnSelectColor)
   {
    // The adapter's context is this activity, so the dialog can be owned by it.
    ColorDialog dialog=new ColorDialog(context);
    dialog.setOwnerActivity((CreateGameActivity)context);
    dialog.show();
   }
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
   // All three spinners share this listener, so the page that holds the reporting spinner decides
   // which spinner a selection belongs to.
   int tabPosition=-1;
   for(int i=0; i<pages.size(); i++)
    if(pages.valueAt(i).findViewById(R.id.spinner1)==parent) tabPosition=CreateGameActivity.this.TAB_POSITIONS[pages.keyAt(i)];
   if(tabPosition==TAB_COMPUTER)
   {
    // The bonus is applied to all 7 opponents, hidden ones included, for example difficulty 3
    // gives each of them bonus 2.
    int bonus=CreateGameActivity.this.getAiBonus(difficulties.get(position));
    for(AIInfo ai: CreateGameActivity.this.allComputers)
    {
     ai.setBonus(bonus);
    }
    CreateGameActivity.this.updateComputers();
   }else if(tabPosition==TAB_RACE)
   {
    updateRaceTab(position);
   }else if(tabPosition==TAB_RELIGION)
   {
    updateReligionTab(position);
   }
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> parent){}
  
  private void updateRaceTab(int position)
  {
   // position indexes the races list, and the race value found there picks the long description
   // string.
   int race=races.get(position);
   int desc=(race==WorldData.RACE_DWARF?R.string.race_dwarf_long:
    (race==WorldData.RACE_ELF?R.string.race_elf_long:
    (race==WorldData.RACE_ENDE?R.string.race_ende_long:
    (race==WorldData.RACE_GREENSKIN?R.string.race_greenskin_long:
    (race==WorldData.RACE_HUMAN?R.string.race_human_long:
    (race==WorldData.RACE_KRANT?R.string.race_krant_long:-1)))))); 
   
   int pos=CreateGameActivity.this.getTabPosition(TAB_RACE);
   ((TextView)pages.get(pos).findViewById(R.id.text1)).setText(desc);
   // Scrolls the description back to the top after the text changes.
   pages.get(pos).findViewById(R.id.scroller1).scrollTo(0,0);
  }
  
  private void updateReligionTab(int position)
  {
   int religion=religions.get(position);
   // Maps the religion values 1, 3, 4, 6, 7, 8 and 9 onto their long description strings.
   int desc=(religion==1?R.string.religion_cashIsKing_long:
    (religion==3?R.string.religion_protectionOfTheWeak_long:
    (religion==4?R.string.religion_strengthInNeutrality_long:
    (religion==6?R.string.religion_survivalOfTheStrongest_long:
    (religion==7?R.string.religion_thereCanBeOnlyOne_long:
    (religion==8?R.string.religion_wisdomOfTheAges_long:
    (religion==9?R.string.religion_workingTheLand_long:-1)))))));
   
   int pos=CreateGameActivity.this.getTabPosition(TAB_RELIGION);
   ((TextView)pages.get(pos).findViewById(R.id.text1)).setText(desc);
   pages.get(pos).findViewById(R.id.scroller1).scrollTo(0,0);
  }
 }
 
 private class ListAdapter extends ArrayAdapter<AIInfo> implements OnClickListener
 {
  private Context context;
  /**
   * This is the same list object as the pager adapter's computers, so adding or removing there and
   * redrawing changes the rows.
   */
  private List<AIInfo> list;
  
  public ListAdapter(Context context, int layout, List<AIInfo> list)
  {
   super(context,layout,list);
   this.context=context;
   this.list=list;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
   // A recycled row is passed to getAiView with 5 and a new one with 1.
   int layout=(view!=null?5:1);
   view=ListMethods.getAiView(this.context,view,layout,list.get(position));
   view.setOnClickListener(this);
   // The row index is kept in the tag so onClick knows which opponent was tapped.
   view.setTag(position);
   return view;
  }
  
  @Override
  public void onClick(View view)
  {
   int position=(Integer)view.getTag();
   // Counts the races of the player and of every other shown opponent, skipping the tapped one.
   // Dwarf, ende, greenskin and krant go to raceCount, elf and human to relCount, and any other
   // race to neither.
   int raceCount=0,relCount=0;
   
   //index -1 is the player's own race, the rest are the other computers
   for(int i=-1; i<racesPerLevel*2-1; i++)
   {
    if(i==position) continue;

    int race;
    if(i==-1) race=(Integer)((Spinner)((CreateGamePagerAdapter)viewPager.getAdapter()).pages.get(getTabPosition(TAB_RACE)).findViewById(R.id.spinner1)).getSelectedItem();
    else race=CreateGameActivity.this.allComputers.get(i).getRace();
    
    if(race==WorldData.RACE_DWARF || race==WorldData.RACE_ENDE || race==WorldData.RACE_GREENSKIN || race==WorldData.RACE_KRANT) raceCount++;
    else if(race==WorldData.RACE_ELF || race==WorldData.RACE_HUMAN) relCount++;
   }
   
   // Gives 3 when raceCount reaches racesPerLevel, 1 when relCount falls short of it, and 2
   // otherwise. For example, with racesPerLevel 1 only the player is counted: a human player gives
   // 2, a dwarf player gives 3.
   int allow=2;
   if(raceCount>=racesPerLevel) allow=3;
   else if(relCount<racesPerLevel) allow=1;
   
   // The dialog gets the AIInfo from allComputers itself, so its edits show up in the list and in
   // createWorld.
   EditAiDialog dialog=new EditAiDialog(this.context,allow,allComputers.get(position));
   dialog.setOwnerActivity((CreateGameActivity)this.context);
   dialog.show();
  }
 }
}
