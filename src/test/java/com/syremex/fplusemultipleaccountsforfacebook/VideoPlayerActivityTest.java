/*
 * Starts the video player with a videoUrl and a streamed flag and checks how that flag splits its
 * behaviour: local files play by path under adView1 with no download item, streamed ones by uri
 * under appBrainBanner1 with a download item. Download tests confirm a dialog, then look for a
 * DownloadManager request or, with that service removed, a file announced by broadcast. Playback
 * callbacks are fired by hand through the VideoView's shadow.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;
import com.syremex.fplusemultipleaccountsforfacebook.activities.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Jobs 24, 25 and 27: the player, its download item and the remove-ads broadcast. */
public class VideoPlayerActivityTest extends AppTestCase {

    /**
     * Runs setup with both extras on the intent, then idles so work posted during start has run
     * before the test looks.
     */
    private static VideoPlayerActivity play(String videoUrl, boolean streamed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoUrl", videoUrl).putExtra("streamed", streamed);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static boolean downloadOffered(VideoPlayerActivity activity) {
        // The download item's visibility on the player's own toolbar menu tells whether download
        // is offered.
        return ((Toolbar) activity.findViewById(R.id.videoPlayerToolbar)).getMenu().findItem(R.id.downloadVideoMenuItem).isVisible();
    }

    @Test
    public void localVideoPlaysOncePreparedWithAdViewAndNoDownload() throws Exception {
        VideoPlayerActivity activity = play("/sdcard/app/clip.mp4", false);
        VideoView video = activity.findViewById(R.id.myVideo);
        ShadowVideoView shadow = shadowOf(video);

        assertEquals("/sdcard/app/clip.mp4", shadow.getVideoPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoprogressbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.appBrainBanner1).getVisibility());
        assertFalse(downloadOffered(activity));

        // The host's media player hands itself to the controller when it opens the video.
        Field controllerField = VideoView.class.getDeclaredField("mMediaController");
        // The field is private, so reflection needs access turned on before reading it.
        controllerField.setAccessible(true);
        MediaController controller = (MediaController) controllerField.get(video);
        controller.setMediaPlayer(video);

        // The prepared callback gets a null player, so the code it runs must not touch that
        // argument.
        shadow.getOnPreparedListener().onPrepared(null);
        // Once prepared, the spinner hides, playback starts and the controller is shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.videoprogressbar).getVisibility());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertTrue(controller.isShowing());
    }

    @Test
    public void streamedVideoShowsAppBrainBannerAndDownload() {
        VideoPlayerActivity activity = play("https://video.example/clip.mp4", true);

        assertEquals("https://video.example/clip.mp4", shadowOf((VideoView) activity.findViewById(R.id.myVideo)).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBrainBanner1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());
        assertTrue(downloadOffered(activity));
    }

    @Test
    public void playbackErrorShowsDialogWhoseOkCloses() {
        VideoPlayerActivity activity = play("/sdcard/app/broken.mp4", false);

        // onError returning true means the player handled the error itself; handling it opens a
        // dialog whose OK finishes the activity.
        assertTrue(shadowOf((VideoView) activity.findViewById(R.id.myVideo)).getOnErrorListener().onError(null, 1, 0));
        assertTrue(latestDialog().isShowing());
        pressOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUrlFinishesAtOnce() {
        // With no videoUrl extra the activity finishes at start, before anything plays.
        assertTrue(play(null, false).isFinishing());
    }

    @Test
    public void downloadEnqueuesRequestToPackageFolder() {
        VideoPlayerActivity activity = play("https://video.example/clip.mp4", true);

        // The download item asks first; pressOk confirms before the request is made.
        shadowOf(activity).clickMenuItem(R.id.downloadVideoMenuItem);
        pressOk();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("https://video.example/clip.mp4"), shadowOf(request).getUri());
        File target = new File(shadowOf(request).getDestination().getPath());
        // The file goes into a folder named after the package at the top of external storage, with
        // a name of thirteen digits and .mp4.
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getPackageName()), target.getParentFile());
        assertTrue(target.getName().matches("\\d{13}\\.mp4"));
        assertEquals("Downloading..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFallsBackToDownloadTaskWhenEnqueueThrows() throws Exception {
        // A local HTTP server serves three bytes, so the saved file's length shows the bytes came
        // through the fallback download.
        HttpServer server = DownloadTaskTest.serve(new byte[]{1, 2, 3});
        try {
            VideoPlayerActivity activity = play(DownloadTaskTest.address(server, "/clip.mp4"), true);
            // A device whose download manager is missing.
            ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.DOWNLOAD_SERVICE);

            shadowOf(activity).clickMenuItem(R.id.downloadVideoMenuItem);
            pressOk();

            // The fallback reports its file by broadcast after the click returns, so the test
            // waits until one arrives.
            List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            waitUntil(() -> !broadcasts.isEmpty());
            // The broadcast's filePath extra names the saved file, which must sit in the same
            // package folder with the same naming as a DownloadManager download.
            File saved = new File(broadcasts.get(0).getStringExtra("filePath"));
            assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getPackageName()), saved.getParentFile());
            assertTrue(saved.getName().matches("\\d{13}\\.mp4"));
            assertEquals(3, saved.length());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void removeAdsBroadcastHidesBothBanners() {
        VideoPlayerActivity activity = play("https://video.example/clip.mp4", true);

        // idle runs the broadcast's delivery before the banners are checked.
        activity.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
        idle();

        // In streamed mode appBrainBanner1 started visible, so its being gone shows the broadcast
        // hid it.
        assertEquals(View.GONE, activity.findViewById(R.id.appBrainBanner1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());
    }
}
