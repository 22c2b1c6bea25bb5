/*
 * Drives the main activity through its start state, back presses, drawer items and rate prompt,
 * with preferences set before startMain. Each test then reads what the user would see: the
 * toolbar, the drawer's accounts submenu, the content frame's fragment, the latest dialog and the
 * intents the activity starts.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.SubMenu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;

import org.junit.Test;

import java.time.Duration;

import app.browser.HelpFragment;

public class MainActivityTest extends AppTestCase {
    @Test
    public void startShowsToolbarDrawerWithActiveAccountsAndHelp() {
        // Two accounts are stored, with one name and one active flag that the submenu assertions
        // below read back.
        preferences().putInt("numberOfAccounts", 2);
        preferences().putString("nameOfAccount:1", "Work");
        preferences().putString("nameOfAccount:2", "Old");
        preferences().putBoolean("isActive:1", false);

        MainActivity activity = startMain();

        // The toolbar is the action bar: it carries the title.
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        SubMenu accounts = accountsMenu(activity);
        assertEquals(2, accounts.size());
        assertTrue(accounts.getItem(0).isVisible());
        assertEquals("Work", ((TextView) accounts.getItem(0).getActionView().findViewById(R.id.edit_account_name_label)).getText().toString());
        // As asserted here, isActive:1 set false hides the second item while nameOfAccount:1
        // labels the first.
        assertFalse(accounts.getItem(1).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof HelpFragment);
    }

    @Test
    public void backClosesDrawerThenGoesBackInPageThenAsksToExit() {
        preferences().putInt("numberOfAccounts", 1);
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        // The first back press goes to the open drawer: the drawer ends closed and no exit dialog
        // appears.
        activity.onBackPressed();
        // The closing slide moves on in draw frames, which the host would draw.
        for (int frame = 0; frame < 3; frame++) {
            // Each round moves the main looper's clock 300 ms and lets the drawer take one slide
            // step; three rounds are enough for it to close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(latestDialog());

        tapAccount(activity, 0);
        WebView webView = activity.findViewById(R.id.smartWebView);
        // The page's own navigation, which the host's WebView records: a link followed.
        shadowOf(webView).pushEntryToHistory("https://m.facebook.com");
        shadowOf(webView).pushEntryToHistory("https://m.facebook.com/profile");
        // With two history entries the page can go back, so back calls goBack once instead of
        // asking to exit.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(latestDialog());

        // That goBack left the page at its first entry, so this back press opens the exit dialog,
        // and its OK finishes the activity.
        activity.onBackPressed();
        assertTrue(latestDialog().isShowing());
        pressOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerHelpPrivacyMoreAppsAndShare() {
        MainActivity activity = startMain();

        tapDrawerItem(activity, R.id.navHelp);
        assertEquals(activity.getString(R.string.howToUse), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof HelpFragment);

        tapDrawerItem(activity, R.id.navPrivacyPolicy);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each read sees the
        // intent from the tap just before it.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.appmaker.example/privacy", privacy.getDataString());

        tapDrawerItem(activity, R.id.navMoreApps);
        Intent moreApps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertTrue(moreApps.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        tapDrawerItem(activity, R.id.navShare);
        // Share wraps an ACTION_SEND intent, whose text is the app's store link built from its
        // package name, in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratePromptShowsFromSecondLaunchOn() {
        // Both starts run in one test on the same stored preferences; the prompt stays hidden on
        // the first and shows on the second.
        startMain();
        assertNull(latestDialog());

        startMain();
        assertTrue(latestDialog().isShowing());
    }
}
