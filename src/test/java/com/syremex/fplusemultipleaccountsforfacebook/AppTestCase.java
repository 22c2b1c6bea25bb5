package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.SubMenu;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;
import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.account.InterstitialAds;
import app.prefs.PreferenceHelper;
import hotchemi.android.rate.AppRate;

/**
 * Shared set-up for the app's tests: the app's singletons start afresh with each test's
 * application, as they do in a new process, and a few steps a user takes on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void newProcess() throws Exception {
        setStatic(PreferenceHelper.class, "instance", null);
        setStatic(AppRate.class, "singleton", null);
        setStatic(InterstitialAds.class, "appContext", null);
        setStatic(InterstitialAds.class, "adInterval", 2);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static PreferenceHelper preferences() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a fixed drawer item, as its row in the NavigationView does. */
    protected static void tapDrawerItem(MainActivity activity, int id) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the drawer item of the account with this index. */
    protected static void tapAccount(MainActivity activity, int index) {
        accountsMenu(activity).performIdentifierAction(index, 0);
        idle();
    }

    /** The account items of the drawer, in the order MainActivity added them. */
    protected static SubMenu accountsMenu(MainActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        return navigationView.getMenu().getItem(navigationView.getMenu().size() - 1).getSubMenu();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last, framework or AppCompat. */
    protected static void pressDialogButton(int which) {
        Dialog dialog = latestDialog();
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    protected static void pressOk() {
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background work go on until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
