/*
 * Drives MainActivity through the drawer's account items and the browser's options menu, then
 * checks the preferences, drawer labels, toolbar title, shown fragment and cookie store that each
 * step leaves. Accounts are seeded as a numberOfAccounts count plus nameOfAccount:N names counted
 * from 1, while drawer items and fragment arguments count from 0, so account N sits at index N-1.
 * Cookie checks read the one shared CookieManager, so the taps in each test must run in the order
 * written.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;
import com.syremex.fplusemultipleaccountsforfacebook.views.SmartWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.browser.BrowserFragment;
import app.browser.HelpFragment;

/** Jobs 2 to 8: the accounts of the drawer and the browser menu. */
public class AccountsTest extends AppTestCase {

    /**
     * The url each opened account is expected to load; the cookie checks are keyed on it too.
     */
    private static final String SITE = "https://m.facebook.com";

    /**
     * Writes the count, then the names under 1-based keys: ("A", "B") gives numberOfAccounts=2,
     * nameOfAccount:1=A and nameOfAccount:2=B. Call it before the activity starts, since the tests
     * then expect the drawer to show these names.
     */
    private static void storeAccounts(String... names) {
        preferences().putInt("numberOfAccounts", names.length);
        for (int i = 0; i < names.length; i++)
            preferences().putString("nameOfAccount:" + (i + 1), names[i]);
    }

    private static MainActivity startWithAccounts(String... names) {
        storeAccounts(names);
        return startMain();
    }

    /**
     * The cast throws if help or another screen fills contentFrameLayout, so call it only while an
     * account is open.
     */
    private static BrowserFragment shownBrowser(MainActivity activity) {
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout);
    }

    /**
     * Looked up through the shown fragment each time, so it follows whichever account is current.
     */
    private static SmartWebView webView(MainActivity activity) {
        return shownBrowser(activity).getView().findViewById(R.id.smartWebView);
    }

    /**
     * The name label inside the action view of the account's drawer row, which the add and rename
     * flows update.
     */
    private static String label(MainActivity activity, int index) {
        return ((TextView) accountsMenu(activity).getItem(index).getActionView().findViewById(R.id.edit_account_name_label)).getText().toString();
    }

    private static void typeInDialog(String text) {
        ((EditText) latestDialog().findViewById(R.id.rename_edittext)).setText(text);
    }

    @Test
    public void addAccountFromDrawerOrToolbarStoresItAndOpensIt() {
        MainActivity activity = startMain();

        // The add dialog opens prefilled with a default name; Ok with a typed name stores it as
        // account 1 and opens it at once.
        tapDrawerItem(activity, R.id.navAddAccount);
        assertEquals("Account name", ((EditText) latestDialog().findViewById(R.id.rename_edittext)).getText().toString());
        typeInDialog("Alice");
        pressOk();

        assertEquals(1, preferences().getInt("numberOfAccounts", 0));
        assertEquals("Alice", preferences().getString("nameOfAccount:1", null));
        assertEquals("Alice", label(activity, 0));
        assertEquals("Alice", activity.getSupportActionBar().getTitle());
        assertTrue(accountsMenu(activity).getItem(0).isChecked());
        assertEquals(SITE, shadowOf(webView(activity)).getLastLoadedUrl());

        // The toolbar option adds the second account under key 2 and drawer index 1.
        shadowOf(activity).clickMenuItem(R.id.addAccountMenuItem);
        typeInDialog("Bob");
        pressOk();
        assertEquals(2, preferences().getInt("numberOfAccounts", 0));
        assertEquals("Bob", preferences().getString("nameOfAccount:2", null));
        assertEquals("Bob", label(activity, 1));

        // Cancel must leave both the stored count and the drawer size at 2.
        shadowOf(activity).clickMenuItem(R.id.addAccountMenuItem);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, preferences().getInt("numberOfAccounts", 0));
        assertEquals(2, accountsMenu(activity).size());
    }

    @Test
    public void openAccountLoadsSiteWithItsOwnCookiesOnly() {
        storeAccounts("A", "B");
        // The controller is kept so this activity can be destroyed later and a new one started.
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launch.get();
        CookieManager cookies = CookieManager.getInstance();

        tapAccount(activity, 0);
        assertEquals("A", activity.getSupportActionBar().getTitle());
        assertEquals(SITE, shadowOf(webView(activity)).getLastLoadedUrl());
        // Gives account A a login cookie in the shared store.
        cookies.setCookie(SITE, "c_user=alice");

        tapAccount(activity, 1);
        assertEquals("B", activity.getSupportActionBar().getTitle());
        assertEquals(1, getArgumentIndex(shownBrowser(activity)));
        // Opening B must leave none of A's cookies in the store, which holds only the open
        // account's jar.
        assertNull(cookies.getCookie(SITE));
        cookies.setCookie(SITE, "c_user=bob");

        // Each switch back brings that account's own cookie, so the cookie of the account being
        // left was saved to its jar first.
        tapAccount(activity, 0);
        assertEquals("c_user=alice", cookies.getCookie(SITE));
        tapAccount(activity, 1);
        assertEquals("c_user=bob", cookies.getCookie(SITE));

        // Pages left on the back stack are torn down with the app: each jar keeps its own login.
        tapAccount(activity, 0);
        launch.pause().stop().destroy();
        // Both pages are torn down while A is shown last, so the shared jarInStore is "0": A's
        // page saves alice into jar 0 and B's page, whose jar is "1", saves nothing, leaving bob
        // in jar 1.
        tapAccount(startMain(), 1);
        assertEquals("c_user=bob", cookies.getCookie(SITE));
    }

    /**
     * The account index the browser fragment was created with, under the param1 argument key.
     */
    private static int getArgumentIndex(BrowserFragment fragment) {
        return fragment.getArguments().getInt("param1");
    }

    @Test
    public void renameFromDrawerPencilOrBrowserMenu() {
        MainActivity activity = startWithAccounts("Work");
        tapAccount(activity, 0);

        // The pencil icon in the first drawer row is the drawer's way to rename.
        accountsMenu(activity).getItem(0).getActionView().findViewById(R.id.edit_account_name_icon).performClick();
        renameInDialog(activity, "Work", "Home");

        // The toolbar rename must now show the name saved by the pencil rename.
        shadowOf(activity).clickMenuItem(R.id.renameAccountMenuItem);
        renameInDialog(activity, "Home", "Family");
    }

    /** The rename dialog shows the stored name; Ok saves the typed one to drawer and title. */
    private static void renameInDialog(MainActivity activity, String stored, String typed) {
        assertEquals(stored, ((EditText) latestDialog().findViewById(R.id.rename_edittext)).getText().toString());
        typeInDialog(typed);
        pressOk();
        assertEquals(typed, preferences().getString("nameOfAccount:1", null));
        assertEquals(typed, label(activity, 0));
        assertEquals(typed, activity.getSupportActionBar().getTitle());
    }

    @Test
    public void removeAccountAfterConfirmationHidesItAndShowsHelp() {
        MainActivity activity = startWithAccounts("A", "B");
        tapAccount(activity, 1);

        // Unlike nameOfAccount, isActive keys use the 0-based drawer index: removing B, at index
        // 1, concerns isActive:1, which a missing key reads as true.
        shadowOf(activity).clickMenuItem(R.id.removeAccountMenuItem);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(preferences().getBoolean("isActive:1", true));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof BrowserFragment);

        shadowOf(activity).clickMenuItem(R.id.removeAccountMenuItem);
        pressOk();
        assertFalse(preferences().getBoolean("isActive:1", true));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof HelpFragment);
        // Help replaces the browser outright: exactly one fragment remains.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // The removed row is hidden rather than deleted, so A keeps index 0.
        assertTrue(accountsMenu(activity).getItem(0).isVisible());
        assertFalse(accountsMenu(activity).getItem(1).isVisible());
    }

    @Test
    public void logOutClearsJarAndStoreThenReloads() {
        MainActivity activity = startWithAccounts("A");
        tapAccount(activity, 0);
        CookieManager.getInstance().setCookie(SITE, "c_user=alice");
        // Saves A's cookie into jar 0 so the logout has something to clear.
        webView(activity).saveFacebookCookies();
        int reloads = shadowOf(webView(activity)).getReloadInvocations();

        shadowOf(activity).clickMenuItem(R.id.logOut);

        // Jar 0 is the preferences file named by account index 0.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("0", 0).getAll().isEmpty());
        assertNull(CookieManager.getInstance().getCookie(SITE));
        assertEquals(SITE, shadowOf(webView(activity)).getLastLoadedUrl());
        // The reload count is unchanged, so logout loads the site anew rather than calling reload.
        assertEquals(reloads, shadowOf(webView(activity)).getReloadInvocations());
    }

    @Test
    public void refreshReloadsPage() {
        MainActivity activity = startWithAccounts("A");
        tapAccount(activity, 0);

        shadowOf(activity).clickMenuItem(R.id.refreshMenuItem);

        // One reload, counted from none in a freshly opened page.
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
    }
}
