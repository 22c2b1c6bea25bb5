/*
 * Checks the settings screen's toolbar and the app.base helpers for clipboard, screen size,
 * density, view properties and starting an activity, each called directly and judged by the
 * platform state it leaves behind. The class's Config fixes a 360 by 640 dp xhdpi screen, which
 * the metric checks depend on.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.syremex.fplusemultipleaccountsforfacebook.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.screen.ScreenUtil;
import app.base.screen.ViewUtil;
import app.base.system.ClipboardUtil;
import app.base.ui.IntentUtil;
import app.base.units.DensityUtil;
import app.view.compat.ViewPropertyCompat;

/** Job 28, the settings screen, and jobs 29 to 32, the app.base helpers in the running app. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsAndHelpersTest extends AppTestCase {

    @Test
    public void settingsScreenHasToolbarAsActionBar() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void copyTextPutsItOnClipboard() {
        ClipboardUtil.copyText("copied text");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void screenMetricsAndDensity() {
        // xhdpi is twice mdpi density, so 360 by 640 dp gives 720 by 1280 px, and 10 dp gives 20
        // px.
        assertEquals(720, ScreenUtil.getScreenWidth());
        assertEquals(1280, ScreenUtil.getScreenHeight());
        assertEquals(48, ScreenUtil.getStatusBarHeight());
        assertEquals(20, DensityUtil.dpToPx(10));
    }

    @Test
    public void viewHelpersSetBackgroundAlphaAndTranslation() {
        View view = new View(RuntimeEnvironment.getApplication());
        ColorDrawable background = new ColorDrawable(0xFF2196F3);

        ViewUtil.setBackground(view, background);
        // A null view must not throw; the real view still keeps the background set just before.
        ViewUtil.setBackground(null, background);
        ViewPropertyCompat.setAlpha(view, 0.5f);
        ViewPropertyCompat.setTranslationY(view, 12f);

        assertSame(background, view.getBackground());
        // A delta of 0 demands the exact float that was set.
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(12f, view.getTranslationY(), 0f);
    }

    @Test
    public void startActivityNewTaskFromApplicationContext() {
        // Started from the application context rather than an activity, so the helper has to add
        // FLAG_ACTIVITY_NEW_TASK, which is checked below.
        IntentUtil.startActivityNewTask(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));

        // The started intent is recorded on the application's shadow, not an activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
