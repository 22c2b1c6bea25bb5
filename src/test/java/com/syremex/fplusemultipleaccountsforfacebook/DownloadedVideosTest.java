/*
 * Seeds a test MediaStore provider with video rows whose files lie in a package-named folder on
 * external storage, opens the downloaded videos screen from the drawer, and checks its grid and
 * the options dialog each item opens. The grid fills later, off the test's own steps, so
 * openDownloads and later checks poll until titles() gives the expected space-separated list.
 * Options are chosen by their position in the dialog, as the tests use them: 0 play, 1 convert, 2
 * share, 3 rename and 4 delete.
 */
package com.syremex.fplusemultipleaccountsforfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;
import com.syremex.fplusemultipleaccountsforfacebook.activities.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import app.media.list.MediaListAdapter;

/** Jobs 18 to 23: the downloaded videos screen and its options. */
public class DownloadedVideosTest extends AppTestCase {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private ContentResolver resolver;
    private File folder;
    private MainActivity activity;

    @Before
    public void mediaStore() {
        // Registers MediaStoreProvider under the media authority, so the test's inserts and the
        // screen's queries meet the same rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName());
        // The folder must exist before addVideo can create files in it.
        folder.mkdirs();
    }

    /**
     * With onDisk false the row points at a file that does not exist, for the missing-file case.
     */
    private File addVideo(String name, long dateAdded, boolean onDisk) throws IOException {
        File file = new File(folder, name);
        if (onDisk)
            file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        resolver.insert(VIDEOS, values);
        return file;
    }

    private MediaListAdapter adapter() {
        // Null until the screen sets the grid's adapter, which openDownloads checks before reading
        // titles.
        return (MediaListAdapter) ((GridView) activity.findViewById(R.id.PhoneVideoList)).getAdapter();
    }

    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter().getCount(); i++)
            titles.append(adapter().getItem(i).getTitle()).append(' ');
        // Items new.mp4 and old.mp4 give "new.mp4 old.mp4"; an empty grid gives the empty string.
        return titles.toString().trim();
    }

    private void openDownloads(String expectedTitles) throws InterruptedException {
        activity = startMain();
        tapDrawerItem(activity, R.id.navDownloadedVideos);
        // Gives the list up to about ten seconds, 200 rounds of 50 ms.
        waitUntil(() -> adapter() != null && titles().equals(expectedTitles));
    }

    private int rowCount() {
        try (Cursor cursor = resolver.query(VIDEOS, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** Taps a grid item, then an option of the dialog that it opens. */
    private void chooseOption(int position, int option) {
        GridView grid = activity.findViewById(R.id.PhoneVideoList);
        // The item is clicked with a null view and id 0, so the outcome depends only on the
        // position.
        grid.performItemClick(null, position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    @Test
    public void listsOwnVideosNewestFirstAndDropsMissingFiles() throws Exception {
        // Three rows in the folder, one of them without its file, plus one row outside the folder.
        addVideo("old.mp4", 100, true);
        addVideo("new.mp4", 200, true);
        addVideo("gone.mp4", 300, false);
        ContentValues other = new ContentValues();
        other.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/other.mp4");
        resolver.insert(VIDEOS, other);

        // Only new.mp4 (200) and then old.mp4 (100) are listed: newest first, gone.mp4 dropped for
        // its missing file and the outside row left out.
        openDownloads("new.mp4 old.mp4");

        assertEquals(activity.getString(R.string.downloadedVideos), activity.getSupportActionBar().getTitle());
        // Four rows were inserted and three remain, so the missing file's row is also removed from
        // the store.
        assertEquals(3, rowCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noVideoText).getVisibility());
        View item = adapter().getView(0, null, activity.findViewById(R.id.PhoneVideoList));
        assertEquals("new.mp4", ((TextView) item.findViewById(R.id.media_display_name)).getText().toString());
        // A Glide target tag on the thumbnail shows that a load was started for it.
        assertNotNull("thumbnail load started", item.findViewById(R.id.media_thumbnail).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));

        // A row added while the screen is open must appear at the top without reopening it.
        addVideo("newest.mp4", 300, true);
        waitUntil(() -> titles().equals("newest.mp4 new.mp4 old.mp4"));
    }

    @Test
    public void emptyTextShowsWhenNoVideos() throws Exception {
        openDownloads("");
        // The empty text turns visible only once the empty load has finished, hence the wait.
        waitUntil(() -> activity.findViewById(R.id.noVideoText).getVisibility() == View.VISIBLE);
    }

    @Test
    public void playOpensPlayerForMp4AndViewerOtherwise() throws Exception {
        File mp4 = addVideo("clip.mp4", 200, true);
        File webm = addVideo("clip.webm", 100, true);
        openDownloads("clip.mp4 clip.webm");

        // Item 0 is clip.mp4 (date 200); play opens the in-app player with its path and streamed
        // set to false.
        chooseOption(0, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(mp4.getAbsolutePath(), player.getStringExtra("videoUrl"));
        assertFalse(player.getBooleanExtra("streamed", true));

        // clip.webm is not mp4, so play hands its file Uri to a viewer app instead.
        chooseOption(1, 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(webm), viewer.getData());
    }

    @Test
    public void shareSendsFileThroughChooser() throws Exception {
        File mp4 = addVideo("clip.mp4", 200, true);
        openDownloads("clip.mp4");

        // Option 2 shares the file's Uri through a chooser.
        chooseOption(0, 2);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(mp4), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", send.getType());
    }

    @Test
    public void renameMovesFileAndPathOrRefusesExistingName() throws Exception {
        File clip = addVideo("clip.mp4", 200, true);
        File other = addVideo("other.mp4", 100, true);
        addVideo("scene.3gp", 50, true);
        openDownloads("clip.mp4 other.mp4 scene.3gp");

        // The name is offered without its extension, whatever that is.
        chooseOption(2, 3);
        // The rename dialog opens with the name stripped of its .3gp extension.
        assertEquals("scene", ((EditText) latestDialog().findViewById(R.id.rename_edittext)).getText().toString());

        chooseOption(0, 3);
        EditText name = latestDialog().findViewById(R.id.rename_edittext);
        assertEquals("clip", name.getText().toString());
        // other.mp4 already exists, so the rename is refused with a toast and clip.mp4 stays.
        name.setText("other");
        pressOk();
        assertEquals(activity.getString(R.string.file_name_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());

        chooseOption(0, 3);
        ((EditText) latestDialog().findViewById(R.id.rename_edittext)).setText("holiday");
        pressOk();
        // The file moves to holiday.mp4, keeping its extension, and the list follows.
        assertFalse(clip.exists());
        assertTrue(new File(folder, "holiday.mp4").exists());
        waitUntil(() -> titles().equals("holiday.mp4 other.mp4 scene.3gp"));
        // _data is the column behind MediaStore.Video.Media.DATA; exactly one row must carry the
        // new path.
        try (Cursor cursor = resolver.query(VIDEOS, null, "_data = ?", new String[]{new File(folder, "holiday.mp4").getAbsolutePath()}, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertTrue(other.exists());
    }

    @Test
    public void deleteAfterConfirmationRemovesRowFileAndItem() throws Exception {
        File clip = addVideo("clip.mp4", 200, true);
        addVideo("keep.mp4", 100, true);
        openDownloads("clip.mp4 keep.mp4");

        chooseOption(0, 4);
        // Ok on the confirmation removes both the file and its row.
        pressOk();

        assertFalse(clip.exists());
        assertEquals(1, rowCount());
        waitUntil(() -> titles().equals("keep.mp4"));
    }

    @Test
    public void convertStartsConverterOrOffersItsStorePage() throws Exception {
        File clip = addVideo("clip.mp4", 200, true);
        openDownloads("clip.mp4");

        chooseOption(0, 1);
        // With no converter installed, option 1 asks to get it; Ok opens the market link.
        assertEquals(activity.getString(R.string.converter_not_installed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pressOk();
        assertEquals("market://details?id=video.to.mp3", shadowOf(activity).getNextStartedActivity().getDataString());

        // Where no app opens the market scheme, the store's web page is opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=video.to.mp3"));
        // With activity checks on, only resolvable intents can be started, so the web page is made
        // resolvable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        chooseOption(0, 1);
        pressOk();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned off again so later starts need not resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Installs a package under the converter's name with a main activity, after which option 1
        // launches it directly.
        PackageInfo converter = new PackageInfo();
        converter.packageName = "video.to.mp3";
        ActivityInfo main = new ActivityInfo();
        main.name = "com.linterna.videotomp3.MainActivity";
        main.packageName = converter.packageName;
        main.applicationInfo = new android.content.pm.ApplicationInfo();
        main.applicationInfo.packageName = converter.packageName;
        converter.applicationInfo = main.applicationInfo;
        converter.activities = new ActivityInfo[]{main};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(converter);

        chooseOption(0, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.linterna.videotomp3.MainActivity", started.getComponent().getClassName());
        assertEquals("video/*", started.getType());
        assertEquals(clip.getAbsolutePath(), started.getDataString());
    }
}
