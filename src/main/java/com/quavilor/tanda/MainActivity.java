/*
 * Hosts the app's single screen: a toolbar, a navigation drawer and one content frame whose
 * fragment is swapped as the user picks entries. onCreate wires everything up, reports the stored
 * IP and phone to Crashlytics, and places a dashboard fragment in the frame, built from the
 * launching intent's extras when they are present. Each drawer entry and the toolbar home icon
 * replace the frame's fragment under a fixed tag. onBackPressed reads that tag to decide between
 * returning to the dashboard and leaving the app. All click handlers share one timestamp, so any
 * two navigations must be at least a second apart.
 */
package com.quavilor.tanda;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Acts as the listener for the navigation view and for the fragment interaction interfaces of the
 * screens it can show.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SettingFrag.OnFragmentInteractionListener,
        DashboardFrag.OnFragmentInteractionListener,
        AllSearchFrag.OnFragmentInteractionListener,
        DailySearchFrag.OnFragmentInteractionListener,
        PeopleSearchFrag.OnFragmentInteractionListener,
        DashSearchFrag.OnFragmentInteractionListener
{

    /**
     * Drawer entry icons and labels; only the three label views are recolored, and only while
     * their entry is pressed.
     */
    public ImageView dailyImg;
    public ImageView peopleImg;
    public ImageView allImg;
    public TextView dailyText;
    public TextView peopleText;
    public TextView allText;

    /**
     * Static so other classes can reach the toolbar title and home icon; they are reassigned each
     * time onCreate runs and so point at the latest activity's views.
     */
    public static TextView appTitle;
    public static ImageView homeBtn;

    /**
     * Time of the last accepted navigation tap in elapsedRealtime milliseconds, shared by the home
     * icon, every drawer entry and the logout entry. Because it starts at 0, the first tap passes
     * unless the device booted less than a second ago.
     */
    private long mLastClickTime;

    /**
     * The cast requires the manifest to declare MyApplication as the application class; otherwise
     * it throws ClassCastException.
     */
    public MyApplication myApp;

    /**
     * Set to this activity in onCreate for code that needs a Context without holding a reference
     * to the activity.
     */
    public static Context mCtx;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        mCtx = this;
        myApp =(MyApplication)getApplication();


        // Crashlytics must be started through Fabric before the user name, identifier and log
        // calls that follow. Crash reports are then tagged with the stored IP as user name and the
        // phone number as identifier.
        Fabric.with(this, new Crashlytics());
        Crashlytics.setUserName(myApp.getIp() );
        Crashlytics.setUserIdentifier(myApp.getPhone());
        Crashlytics.log(Log.DEBUG,"#####","IP : " +myApp.getIp() + "     Phone : " + myApp.getPhone() );


        final Intent topIntent = getIntent();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The transaction is begun here but only filled and committed after setContentView, which
        // supplies the R.id.frame container it targets.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        setContentView(R.layout.activity_main);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        appTitle = findViewById(R.id.appTitle);
        appTitle.setText(getString(R.string.adt_title));

        // The home icon always loads a new dashboard, even when the dashboard is already shown.
        homeBtn = findViewById(R.id.imageView14);

        homeBtn.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Debounce: with a tap accepted at 5000 ms, any navigation tap up to 5999
                        // ms returns here without effect, and one at 6000 ms is accepted.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();


                        DashboardFrag dash = new DashboardFrag();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.frame, dash,"dash");
                        // commitAllowingStateLoss does not throw if the activity has already saved
                        // its state, at the cost of the change possibly being lost on recreation.
                        transaction.commitAllowingStateLoss();

                    }
                }
        );


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon on the toolbar and opens or closes the drawer when it
        // is tapped; syncState matches the icon to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        ImageView closeDrawerBtn = findViewById(R.id.imageView);
        closeDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        NavigationView navigationView =  findViewById(R.id.nav_view);

        //Drawer Layout Id**********************************
        ConstraintLayout dailyMenu = findViewById(R.id.daily_result);
        ConstraintLayout allMenu = findViewById(R.id.cert_check);
        ConstraintLayout peopleMenu = findViewById(R.id.member_result);
        ConstraintLayout setupMenu = findViewById(R.id.setupBtn);
        ConstraintLayout logOutMenu = findViewById(R.id.logoutBtn);

        dailyImg = findViewById(R.id.imageView6);
        peopleImg = findViewById(R.id.imageView7);
        allImg = findViewById(R.id.imageView8);
        dailyText = findViewById(R.id.textView65);
        peopleText = findViewById(R.id.textView7);
        allText = findViewById(R.id.textView8);

        // Fallback dashboard, used when the dashboard cannot be built from the intent's extras.
        DashboardFrag dash = new DashboardFrag();


        // getExtras() returns null for an intent without extras, so the resulting
        // NullPointerException lands in the catch. Any other failure in building the dashboard
        // from nowDate and type does the same, and an argument-less dashboard is used instead.
        try {
            transaction.replace(R.id.frame,DashboardFrag.newInstance(topIntent.getExtras().getString("nowDate"),topIntent.getExtras().getIntArray("type")),"dash");
        }catch (Exception e){
            transaction.replace(R.id.frame, dash,"dash");
        }
        // A recreated activity keeps the screen that the fragment manager restored.
        if (savedInstanceState == null) {
            transaction.commitAllowingStateLoss();
        }

        // Every drawer entry replaces the frame's content without adding to the back stack.
        // onBackPressed handles going back using the tag given here.
        dailyMenu.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        DailySearchFrag dailyFrag = new DailySearchFrag();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.frame,dailyFrag, "daily");
                        transaction.commitAllowingStateLoss();
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
        );

        dailyMenu.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The label is highlighted while pressed. Returning false leaves the event
                        // unconsumed so the click listener still runs.
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                dailyText.setTextColor(getResources().getColor(R.color.drawer_menu_text_focus));
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                dailyText.setTextColor(getResources().getColor(R.color.drawer_menu_text));
                                break;
                        }

                        return false;
                    }
                }
        );


        allMenu.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        AllSearchFrag allFrag = new AllSearchFrag();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.frame,allFrag, "all");
                        transaction.commitAllowingStateLoss();
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
        );

        // Same press highlight as the daily entry, applied to the all-search label.
        allMenu.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                allText.setTextColor(getResources().getColor(R.color.drawer_menu_text_focus));
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                allText.setTextColor(getResources().getColor(R.color.drawer_menu_text));
                                break;
                        }

                        return false;
                    }
                }
        );

        // Only logs focus changes; it does not affect navigation.
        allMenu.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            Log.d("#####", "onFocusChange: ################ 111");
                        }
                        else {
                            Log.d("#####", "onFocusChange: ##########22222222");
                        }
                    }
                }
        );

        peopleMenu.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        PeopleSearchFrag peopleFrag = new PeopleSearchFrag();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();

                        transaction.replace(R.id.frame,peopleFrag, "people");
                        transaction.commitAllowingStateLoss();
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
        );

        // Same press highlight again, for the people-search label.
        peopleMenu.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                peopleText.setTextColor(getResources().getColor(R.color.drawer_menu_text_focus));
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                peopleText.setTextColor(getResources().getColor(R.color.drawer_menu_text));
                                break;
                        }
                        return false;
                    }
                }
        );

        // The settings entry has no press highlight, unlike the three search entries.
        setupMenu.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        SettingFrag setting = new SettingFrag();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.frame,setting, "setting");
                        transaction.commitAllowingStateLoss();
                        drawer.closeDrawer(GravityCompat.START);

                    }
                }
        );

        // Logging out asks for confirmation first; the shared debounce also applies to opening
        // this dialog.
        logOutMenu.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();


                        //Exit도 하고 자동로그인값 초기화

                        AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
                        dlg.setTitle(getString(R.string.logout));
                        dlg.setMessage(getString(R.string.logout_des));
                        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Blanks inputPwd and sets autoLogin to false in the autoLogin
                                // preferences file. apply writes to disk in the background but
                                // updates the in-memory values at once, so the log line below
                                // already reads false.
                                SharedPreferences pref = getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = pref.edit();
                                edit.putString("inputPwd","");
                                edit.putBoolean("autoLogin", false);
                                edit.apply();
                                Log.d("#####", "onClick: LOGOUT : " + pref.getBoolean("autoLogin", true));
                                // finish closes only this activity; the values held in
                                // MyApplication stay in memory while the process lives.
                                finish();
                            }
                        });
                        // The No answer sits in the neutral button slot and only dismisses the
                        // dialog.
                        dlg.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });


                        dlg.show();
                    }
                }
        );

        TextView greeting = findViewById(R.id.textView);

        // Greets with the company name held in MyApplication, followed by a fixed suffix.
        greeting.setText(myApp.getCompanyName()  + " 님");


        TextView version = findViewById(R.id.textView62);
        version.setText("App Ver: 1.0.1");
    }

    /**
     * Fragment callback required by the listener interfaces; no fragment interaction is handled
     * here.
     */
    @Override
    public void onFragmentInteraction(Uri uri)
    {
    }

    @Override
    public void onBackPressed()
    {

        // Back first closes an open drawer; otherwise it works from the tag of the fragment in the
        // frame, which the replace calls above set.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
            Log.d("#####", "onBackPressed: fragment 위치 : " + topFragment.getTag());

            // On the dashboard, back sends the task to the background, finishes the activity and
            // kills the process. From any other tagged screen it loads a new dashboard instead of
            // popping a back stack, since no transaction adds one.
            if (topFragment.getTag().equalsIgnoreCase("dash"))
            {
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }else {
                DashboardFrag dash = new DashboardFrag();
                FragmentManager fragmentManager2 = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager2.beginTransaction();
                transaction.replace(R.id.frame,dash, "dash");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    /**
     * Selecting a NavigationView menu item only closes the drawer; navigation comes from the click
     * listeners set in onCreate. Returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Adds nothing beyond the superclass behavior.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

    }

}
