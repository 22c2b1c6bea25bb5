package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.SubMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;

import org.junit.Test;

import app.browser.HelpFragment;

public class MainActivityTest extends AppTestCase {
    @Test
    public void startShowsToolbarDrawerWithActiveAccountsAndHelp() {
        preferences().putInt2("numberOfAccounts", 2);
        preferences().putString2("nameOfAccount:1", "Work");
        preferences().putString2("nameOfAccount:2", "Old");
        preferences().putBoolean2("isActive:1", false);

        MainActivity activity = startMain();

        // The toolbar is the action bar: it carries the title.
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        SubMenu accounts = accountsMenu(activity);
        assertEquals(2, accounts.size());
        assertTrue(accounts.getItem(0).isVisible());
        assertEquals("Work", ((TextView) accounts.getItem(0).getActionView().findViewById(R.id.edit_account_name_label)).getText().toString());
        assertFalse(accounts.getItem(1).isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrameLayout) instanceof HelpFragment);
    }
}
