/*
 * Hosts the main screen: a navigation drawer whose account submenu lists saved accounts, and a
 * content frame that swaps between a help page, a downloaded-videos list and one browser fragment
 * per account. Account data lives in PreferenceHelper under "numberOfAccounts", "nameOfAccount:"
 * plus a one-based number, and "isActive:" plus a zero-based index. Account menu items use their
 * zero-based index as item id. Drawer clicks, the toolbar add button and the add and rename
 * dialogs all lead to showAccount or refreshAccountMenu, which keep currentPosition and the check
 * marks in step, while currentFragment lets back presses and account switches reach the active
 * browser.
 */
package com.syremex.fplusemultipleaccountsforfacebook.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.syremex.fplusemultipleaccountsforfacebook.R;

import app.account.InterstitialAds;
import app.browser.BrowserFragment;
import app.browser.DownloadedVideosFragment;
import app.browser.HelpFragment;
import app.prefs.PreferenceHelper;
import hotchemi.android.rate.AppRate;

public class MainActivity extends AppCompatActivity implements BrowserFragment.FragmentListener, DownloadedVideosFragment.FragmentInteractionListener {

    // Members
    // View object references
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    
    // Navigation menu item to have access to add some item dynamically
    SubMenu accountsMenu;

    /**
     * Ties the toolbar's drawer icon to drawerLayout. It needs syncState after setup and the
     * forwarded configuration changes to keep its icon matching the drawer state.
     */
    ActionBarDrawerToggle drawerToggle;

    /**
     * Last fragment attached to this activity, set in onAttachFragment and null until the first
     * attach. It is only read through an instanceof BrowserFragment check, to reach the account
     * page on screen.
     */
    Fragment currentFragment = null;
    /**
     * Drawer item picked most recently by the navigation listener, kept so its check mark can be
     * cleared on the next pick.
     */
    MenuItem checkedMenuItem = null;
    /**
     * Zero-based index of the account on screen, or -1 before any account has been shown.
     * showAccount uses it to uncheck the previous account item, and the rename dialog compares
     * against it to decide whether to retitle the toolbar.
     */
    int currentPosition = -1;


    /**
     * Fires for each fragment the support manager attaches, so after any replace this points at
     * the newest fragment.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Current Fragment
        currentFragment = fragment;
    }

    @Override
    public void onSupportActionModeStarted(ActionMode actionMode) {
        super.onSupportActionModeStarted(actionMode);
    }

    /**
     * Builds the screen in a fixed order: the toolbar must be set before the drawer toggle uses
     * it, and accountsMenu must exist before loadAccountMenu fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Setting up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        // Setting Up DrawerLayout and ActionBarDrawerToggle
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Without syncState the toolbar icon would not reflect whether the drawer starts open or
        // closed.
        drawerToggle.syncState();


        // Setting up navigation drawer
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        
                        // Clears the previous pick's check mark, then remembers the new item in
                        // both branches.
                        if (null != checkedMenuItem){
                            checkedMenuItem.setChecked(false);
                            checkedMenuItem = menuItem;
                        }
                        else{
                            checkedMenuItem = menuItem;
                        }
                        
                        int id = menuItem.getItemId();
                        
                        // getCheckedItem returns null when nothing is checked yet, which would
                        // throw here; the empty catch lets the click go on to the switch.
                        try {
                            navigationView.getCheckedItem().setChecked(false);
                            navigationView.setCheckedItem(menuItem);
                        }
                        catch (Exception ex){}
                        
                        switch (id) {

                            case R.id.navAddAccount:
                                showAddAccountDialog();
                                // Keeps the add item marked while its dialog is open.
                                navigationView.setCheckedItem(R.id.navAddAccount);
                                break;

                            case R.id.navHelp:
                                showHelp();
                                break;

                            case R.id.navPrivacyPolicy:
                                openPrivacyPolicy();
                                break;

                            case R.id.navMoreApps:
                                openDeveloperPage();
                                break;

                            case R.id.navShare:
                                shareApp();
                                break;

                            case R.id.navDownloadedVideos:

                                // The downloads list replaces the content without a back-stack
                                // entry, so back does not return to the previous page through the
                                // fragment stack.
                                FragmentTransaction downloadsFragmentTransaction = getSupportFragmentManager().beginTransaction();
                                downloadsFragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                                downloadsFragmentTransaction.replace(R.id.contentFrameLayout, DownloadedVideosFragment.newInstance());
                                downloadsFragmentTransaction.commit();
                                break;


                            // Any id not matched above is treated as an account item, whose id is
                            // its zero-based index. For example, id 0 reads "nameOfAccount:1" and
                            // falls back to "Account: 1".
                            default:
                                String nameOfAccount = PreferenceHelper.getInstance(getApplicationContext()).getString("nameOfAccount:" + (id + 1), "Account: " + (id + 1));
                                showAccount(id, nameOfAccount);
                                break;

                        }

                        // Show interstitial
                        InterstitialAds.showInterstitial(MainActivity.this);

                        // Close drawer
                        drawerLayout.closeDrawer(Gravity.START);
                        
                        // Returning true tells NavigationView the click was handled and the item
                        // should show as selected.
                        return true;
                    }
                }
        );


        // Setting up firstFragment
        FragmentTransaction firstFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The help page is the first content, with no back-stack entry, so back from it goes
        // straight to the exit dialog.
        firstFragmentTransaction.replace(R.id.contentFrameLayout,
                HelpFragment.newInstance());
        firstFragmentTransaction.commit();

        // Opens the drawer at launch so the account list is visible right away.
        drawerLayout.openDrawer(Gravity.START);

        
        // Loading account menu
        accountsMenu =  navigationView.getMenu().addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.accountsList));
        // Fills the submenu created on the line above from the stored account count.
        loadAccountMenu();


        // Show interstitial
        InterstitialAds.showInterstitial(MainActivity.this);

        
        // Show rate dialog
        AppRate ratingDialog = AppRate.with(this);

        // Install days 0 and launch times 2 let the rating prompt appear from the second launch
        // without waiting, and a reminder interval of 1 re-prompts a day after "later".
        ratingDialog.setInstallDays(0);
        ratingDialog.setLaunchTimes(2);
        ratingDialog.setRemindInterval(1);
        // monitor records this launch; the check below then decides whether the prompt shows now.
        ratingDialog.monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Forwards rotation and similar changes so the toggle icon redraws for the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        
        switch (id){
            // The toolbar add button closes the drawer first so the dialog is not shown over it.
            case R.id.addAccountMenuItem:
                drawerLayout.closeDrawer(Gravity.START);
                showAddAccountDialog();
                break;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * No setup is needed when the downloads list attaches.
     */
    @Override
    public void onFragmentAttached(final DownloadedVideosFragment fragment) {

    }

    /**
     * When a new account page attaches, the page still held in currentFragment is stopped and
     * cleared if it is a browser, and any error there is ignored. Only then is the new page told
     * it may start loading.
     */
    @Override
    public void onFragmentAttached(BrowserFragment fragment){
        try{
            if (currentFragment instanceof BrowserFragment)
                ((BrowserFragment) currentFragment).stopAndClearPage();
        }
        catch (Exception ex){}

        fragment.onPageReady();
    }



    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    /**
     * Stores false under "isActive:" plus the zero-based id, which loadAccountMenu reads to hide
     * that item on the next rebuild. Then every attached fragment is removed and the help page is
     * shown.
     */
    public void deactivateAccount(int id){
        // Mark the account as inactive
        PreferenceHelper.getInstance(getApplicationContext()).putBoolean("isActive:" + id, false);

        // Close all fragments between 0 and length - 1
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0)
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++){

                // The list is read again on each pass. Each commit only schedules its removal, so
                // the list does not shrink during the loop.
                Fragment fragment = getSupportFragmentManager().getFragments().get(i);

                if (fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }

        
        
        // Show help
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.contentFrameLayout, HelpFragment.newInstance());
        transaction.commit();
    }

    /**
     * Clearing drops every account item with its action view. loadAccountMenu then rebuilds them
     * from stored preferences, so the menu shows only saved names and active flags.
     */
    public void refreshAccountMenu(){
        // Load accounts
        accountsMenu.clear();
        loadAccountMenu();
    }

    /**
     * Reads the stored count and adds one item per account. Indexes run from 0 while name keys run
     * from 1, so with a count of 3 it reads "nameOfAccount:1" to "nameOfAccount:3" and
     * "isActive:0" to "isActive:2".
     */
    private void loadAccountMenu() {
        // Setting up items in account menu
        int numberOfAccounts = PreferenceHelper.getInstance(getApplicationContext()).getInt("numberOfAccounts", 0);

        for (int i = 0; i < numberOfAccounts; i++){

            String nameOfAccount =
                    PreferenceHelper.getInstance(getApplicationContext()).getString("nameOfAccount:" + (i + 1), "Account: " + (i + 1));

            final int position = i;
            // Each item id equals its index i, so submenu position and item id match, which
            // showAccount relies on with getItem(id). The item title is empty because the custom
            // action view shows the name, and hidden (inactive) items still keep their position.
            final View itemView = accountsMenu.add(Menu.NONE, i, Menu.NONE, "").setVisible(PreferenceHelper.getInstance(getApplicationContext()).getBoolean("isActive:" + i, true)).setActionView(R.layout.drawer_account_list_item).getActionView();

            // Edit account name image button
            View iconView = itemView.findViewById(R.id.edit_account_name_icon);
            iconView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is captured per item, so each edit icon renames its own
                            // account.
                            showRenameDialog(position, itemView);
                        }
                    }

            );
            
            TextView editAccountNameLabel = ((TextView) itemView.findViewById(R.id.edit_account_name_label));
            editAccountNameLabel.setText(nameOfAccount);
        }
    }


    /**
     * Confirming calls finish(); the negative button has no listener and just dismisses.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.exit_title))
                .setMessage(getString(R.string.exit_message))
                .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                })
                .setNegativeButton(getString(R.string.confirm_no), null)
                .show();
    }
    
    /**
     * Prompts for a name and, on Ok, stores a new account, adds its drawer item directly without a
     * full rebuild, and opens it.
     */
    public void showAddAccountDialog(){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.rename_dialog, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);

        
        final EditText nameEditText = (EditText) view.findViewById(R.id.rename_edittext);
        // The field starts prefilled, so Ok without edits saves this text as the name.
        nameEditText.setText("Account name");

        dialogBuilder
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String nameOfAccount = nameEditText.getText().toString();

                        // With 2 accounts stored, the count becomes 3, the name goes to
                        // "nameOfAccount:3", and the new item and page use zero-based id 2.
                        int numberOfAccounts =
                                PreferenceHelper.getInstance(getApplicationContext()).getInt("numberOfAccounts", 0);

                        // Saving the new account count and name
                        PreferenceHelper.getInstance(getApplicationContext()).putInt("numberOfAccounts", numberOfAccounts + 1);
                        PreferenceHelper.getInstance(getApplicationContext()).putString("nameOfAccount:" + (numberOfAccounts + 1), nameOfAccount);

                        // The captured index is the new item's zero-based id, matching what
                        // loadAccountMenu would assign on a later rebuild.
                        final int position = numberOfAccounts;

                        // Add drawer menu item with new action
                        final View itemView = accountsMenu.add(Menu.NONE, numberOfAccounts, Menu.NONE, "").setActionView(R.layout.drawer_account_list_item).getActionView();

                        View iconView = itemView.findViewById(R.id.edit_account_name_icon);
                        iconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRenameDialog(position, itemView);
                            }
                        });

                        // Setting name in TextView
                        ((TextView) itemView.findViewById(R.id.edit_account_name_label)).setText(nameOfAccount);


                        // Showing account & updating menu
                        showAccount(numberOfAccounts, nameOfAccount);

                        // Showing interstitial
                        InterstitialAds.showInterstitial(MainActivity.this);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        // create alert dialog
        AlertDialog alertDialog = dialogBuilder.create();


        // Show soft keyboard whenever the dialog is in focus.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forces the soft keyboard whenever the name field gains focus.
                if (hasFocus)
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });


        // show it
        alertDialog.show();

        // Focus is requested after show so the dialog window exists when the focus listener sets
        // its input mode; any failure is only logged.
        try {
            nameEditText.requestFocus();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Replaces the content with the help page, without a back-stack entry, and sets the matching
     * title.
     */
    private void showHelp() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.contentFrameLayout, HelpFragment.newInstance());
        transaction.commit();
    
        getSupportActionBar().setTitle(getResources().getString(R.string.howToUse));
    }

    /**
     * Opens the privacy page in whatever app handles web links.
     */
    private void openPrivacyPolicy() {
        Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
        privacyIntent.setData(Uri.parse("http://www.appmaker.example/privacy"));
        startActivity(privacyIntent);
    }

    /**
     * Opens the developer's store listing through a view intent.
     */
    private void openDeveloperPage() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
    }

    /**
     * Shares a store link built from this app's package name as plain text; the chooser title is
     * the link itself.
     */
    private void shareApp() {
        String appLink =  "http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
        startActivity(Intent.createChooser(shareIntent, appLink));

    }

    /**
     * Stops the current browser page, if one is shown, before switching. It moves the check mark
     * from the previous account item to this one and opens a browser page for the zero-based id on
     * the back stack.
     */
    private void showAccount(int id, String name){

        if (currentFragment instanceof BrowserFragment){
            try {
                ((BrowserFragment) currentFragment).stopAndClearPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Set previous Item to checked false.
        if (currentPosition != -1)
            accountsMenu.getItem(currentPosition).setChecked(false);
        // getItem takes a position, which only matches the id because items are added with id
        // equal to their index.
        accountsMenu.getItem(id).setChecked(true);

        currentPosition = id;

        FragmentTransaction browserFragmentTransaction = getSupportFragmentManager().beginTransaction();
        browserFragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        browserFragmentTransaction.replace(R.id.contentFrameLayout, BrowserFragment.newInstance(id));
        // Adding to the back stack lets the back button return to the previously shown page.
        browserFragmentTransaction.addToBackStack(null);
        browserFragmentTransaction.commit();

        // The toolbar title becomes the account name passed in.
        getSupportActionBar().setTitle(name);
       
    }

    /**
     * Edits the name stored under the one-based key for this zero-based id, then rebuilds the
     * whole account menu.
     */
    private void showRenameDialog(final int id, final View itemView) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.rename_dialog, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);


        final EditText nameEditText = (EditText) view.findViewById(R.id.rename_edittext);
        // A fixed fallback string shows when no name is stored for this account.
        nameEditText.setText(PreferenceHelper.getInstance(getApplicationContext()).getString("nameOfAccount:" + (id + 1), "LKL"));


        dialogBuilder
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Save the new account name
                        String nameOfAccount = nameEditText.getText().toString();
                        // Saves under id + 1, the same key loadAccountMenu and the drawer listener
                        // read.
                        PreferenceHelper.getInstance(getApplicationContext()).putString("nameOfAccount:" + (id + 1), nameOfAccount);

                        ((TextView) itemView.findViewById(R.id.edit_account_name_label)).setText(nameOfAccount);

                        // Refreshing account menu
                        refreshAccountMenu();

                        // Setting action bar title, when this account is the one shown
                        if (currentFragment instanceof BrowserFragment && id == currentPosition)
                            setActionBarTitle(nameOfAccount);

                        // Showing interstitial
                        InterstitialAds.showInterstitial(MainActivity.this);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        // create alert dialog
        AlertDialog alertDialog = dialogBuilder.create();


        // Show soft keyboard whenever the dialog is in focus.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });


        // show it
        alertDialog.show();

        try {
            nameEditText.requestFocus();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }

    /**
     * Back first closes an open drawer, then steps back in the browser page's history, and only
     * when there is nothing left does it ask whether to exit.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (currentFragment instanceof BrowserFragment){

            // goBackIfPossible returns false when the page has no history to go back to.
            if (!((BrowserFragment) currentFragment).goBackIfPossible()){
                showExitDialog();
            }
            
        }
        else
            showExitDialog();
    }
}
