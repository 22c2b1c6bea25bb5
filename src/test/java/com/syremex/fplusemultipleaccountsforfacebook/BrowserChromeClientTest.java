/*
 * Opens one account, takes the WebChromeClient set on its SmartWebView, and calls it as a page
 * would for a file input or a full-screen video. For file requests the test checks the chooser
 * started for a result, answers it through the shadow activity, and reads what the page got back
 * from the received list, whose positions follow the order in which values were delivered. For
 * full-screen requests it checks where the view is attached and which hide callbacks have run.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 14 and 15: what a page asks of the browser's chrome client. */
public class BrowserChromeClientTest extends AppTestCase {

    private MainActivity activity;
    private WebView webView;
    private WebChromeClient client;

    @Before
    public void openAccount() {
        // Only the count is seeded, without a name, before account index 0 is tapped.
        preferences().putInt("numberOfAccounts", 1);
        activity = startMain();
        tapAccount(activity, 0);
        webView = activity.findViewById(R.id.smartWebView);
        // Taken from the shadow, so it is the client the app set on the view.
        client = shadowOf(webView).getWebChromeClient();
    }

    /**
     * The same chooser intent must be passed back to receiveResult to route the answer.
     */
    private Intent chooserStarted() {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void fileInputGetsPickedPictureOrNull() {
        List<Uri[]> received = new ArrayList<>();

        // True tells the WebView that the client owns the request and will call back.
        assertTrue(client.onShowFileChooser(webView, received::add, null));
        Intent chooser = chooserStarted();
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // An OK result whose data is a Uri reaches the page as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, received.get(0));

        client.onShowFileChooser(webView, received::add, null);
        // A cancelled chooser delivers null, so the page's input is released.
        shadowOf(activity).receiveResult(chooserStarted(), Activity.RESULT_CANCELED, null);
        assertNull(received.get(1));

        // A page that asks again before an answer gets null for its first request.
        client.onShowFileChooser(webView, received::add, null);
        client.onShowFileChooser(webView, value -> { }, null);
        // Three values: the two earlier results and the null given to the request that was
        // superseded; the newest request is still waiting.
        assertEquals(3, received.size());
        assertNull(received.get(2));
    }

    @Test
    public void cameraWritesPhotoThroughContentUriThatReachesPage() throws Exception {
        // Registering a camera app puts an image-capture intent among the chooser's initial
        // intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.name = "Camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = camera.activityInfo.packageName = "camera.app";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        List<Uri[]> received = new ArrayList<>();

        client.onShowFileChooser(webView, received::add, null);
        Intent chooser = chooserStarted();
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Another app can write only through a content Uri; it then returns no data.
        assertEquals("content", output.getScheme());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

        // The path of the Uri the page receives is the file the camera wrote, so the three bytes
        // match.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(received.get(0)[0].getPath()).toPath()));
    }

    @Test
    public void firstFullScreenRequestIsKeptAndSecondDeclined() {
        List<String> hidden = new ArrayList<>();
        View first = new View(activity);

        client.onShowCustomView(first, () -> hidden.add("first"));
        // The full-screen view is attached to the window's decor view.
        assertSame(activity.getWindow().getDecorView(), first.getParent());
        client.onShowCustomView(new View(activity), () -> hidden.add("second"));

        // Only the second request's callback ran: a request made while a view is shown is declined
        // at once.
        assertEquals(List.of("second"), hidden);

        // The page leaves full-screen: the view goes and a later request is kept again.
        client.onHideCustomView();
        assertNull(first.getParent());
        assertEquals(List.of("second", "first"), hidden);
        client.onShowCustomView(new View(activity), () -> hidden.add("third"));
        // The third request is kept, so its callback has not run and the count stays at 2.
        assertEquals(2, hidden.size());
    }
}
