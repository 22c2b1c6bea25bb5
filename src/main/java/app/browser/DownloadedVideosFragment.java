/*
 * Shows in a grid the MediaStore video rows whose file path contains the app's package name, and
 * offers play, share, rename, delete and, for titles not ending in .jpg, a convert action.
 * onResume registers a ContentObserver and calls reloadVideos, which runs loadVideos on a new
 * thread. loadVideos queries MediaStore, removes rows whose file is gone and posts the remaining
 * list to the adapter on the UI thread. The row count and newest id of each query are compared
 * with the last delivered pair, so an unchanged result skips the rebuild. onPause, onStop and
 * onDestroy unregister the observer and interrupt the running scan, while observer callbacks and
 * renameVideo feed back into reloadVideos.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.account.InterstitialAds;
import app.account.model.VideoFile;
import app.media.list.MediaListAdapter;

import com.crashlytics.android.Crashlytics;
import com.syremex.fplusemultipleaccountsforfacebook.R;
import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;
import com.syremex.fplusemultipleaccountsforfacebook.activities.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;

public class DownloadedVideosFragment extends Fragment {
    /**
     * Set in onAttach from the host, which must implement the interface, and cleared again in
     * onDetach.
     */
    private FragmentInteractionListener fragmentListener;
    TextView emptyView;
    GridView videoGrid;
    PurchaseReceiver purchaseReceiver;
    MediaListAdapter adapter;
    private ContentObserver mediaObserver;
    private Thread scanThread;
    /**
     * Count and first _ID of the latest query, written by isCursorChanged on the scan thread;
     * volatile because the UI thread and renameVideo also touch the saved pair below.
     */
    private volatile int lastCount = -1;
    private volatile long lastId = -1;
    /**
     * Count and first _ID of the last query whose list was handed to the adapter. The -2 start
     * value matches no real count (0 or more) and no id isCursorChanged can produce (-1 when
     * empty), so the first scan always rebuilds; renameVideo and a failed setItems write -2 again
     * to force a rebuild.
     */
    private volatile int savedCount = -2;
    private volatile long savedId = -2;

    /**
     * Reads the count and, when rows exist, the _ID at the current position, which loadVideos has
     * moved to the first row; with the DATE_ADDED DESC order of queryVideos that is the newest
     * entry. The pair becomes the latest pair and is compared with the saved pair, e.g. saved (3,
     * 41) and a new download giving (4, 57) is a change. An edit that keeps both the count and the
     * newest id reports no change unless the saved pair was reset.
     */
    private boolean isCursorChanged(Cursor cursor) {
        int newCount = cursor.getCount();
        long newId = (newCount > 0) ? cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)) : -1;
        lastId = newId;
        lastCount = newCount;

        return (lastCount != savedCount) || (lastId != savedId);
    }

    /**
     * Asks PackageManager for the package; NameNotFoundException means it is absent, which gives
     * false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the activity of the given package whose class name equals the fixed name below, or
     * null when the package is missing or no activity matches.
     */
    private ActivityInfo findMainActivity(String packageName) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        for (ActivityInfo info : packageInfo.activities) {
            if (info.name.equals("com.linterna.videotomp3.MainActivity")) {
                return info;
            }
        }

        return null;
    }

    /**
     * Accepts null and already closed cursors, so loadVideos can call it from several exit paths
     * and again in its finally block without closing twice.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Registered in onResume for the ads-removed purchase action and unregistered in onPause; each
     * broadcast is forwarded to onPurchaseBroadcast.
     */
    class PurchaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPurchaseBroadcast();
        }
    }

    private void onPurchaseBroadcast() {
    }

    /**
     * The observer is created once and kept, so the register call in onResume and the unregister
     * calls in the teardown methods all pass the same instance.
     */
    private void ensureObserver() {
        if (mediaObserver == null)
            mediaObserver = new ContentObserver(new Handler()) {
                @Override
                public boolean deliverSelfNotifications() {
                    return true;
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    reloadVideos();
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    reloadVideos();
                }
            };
    }

    /**
     * Returns a fragment with an empty arguments Bundle.
     */
    public static DownloadedVideosFragment newInstance() {
        DownloadedVideosFragment fragment = new DownloadedVideosFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A path that is null or empty deletes from the video table and stops there. If that attempt
     * throws, the error is logged and the extension check below still runs. The row id used is
     * the video's MediaStore id.
     */
    private void deleteFromMediaStore(VideoFile videoFile) {
        try {
            if (videoFile.getAbsolutePath() == null || videoFile.getAbsolutePath().length() == 0) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoFile.getId());
                getActivity().getContentResolver().delete(uri, null, null);
                return;
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        // A .jpg path selects the images table, any other path the video table, both keyed by the
        // same id.
        if (videoFile.getFilePath().toLowerCase().endsWith(".jpg")) {
            getActivity().
                    getContentResolver().delete(ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videoFile.getId()), null, null);
        } else {
            getActivity().
                    getContentResolver().delete(ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoFile.getId()), null, null);
        }
    }

    /**
     * Runs on the thread started by reloadVideos. Being synchronized, a new scan waits until an
     * interrupted one has left, so two scans never fill the adapter at once. The cursor argument
     * is replaced by the method's own query.
     */
    private synchronized void loadVideos(Cursor c) {
        try {
            // A reloadVideos call during this 300 ms pause interrupts the sleep and ends the scan
            // in the InterruptedException branch, so of several quick reloads only the latest gets
            // past this point.
            Thread.sleep(300);

            c = queryVideos();
            // A null cursor gets one more try after another 300 ms; a second null throws, and the
            // exception is logged below.
            if (c == null) {
                Thread.sleep(300);
                c = queryVideos();
                if (c == null) throw new Exception("Cursor is still null");
            }

            // Positions the cursor for isCursorChanged and the do-while; on an empty cursor
            // getCount() is 0, the loop is skipped and an empty list is posted if the saved pair
            // differs.
            c.moveToFirst();
            if (!isCursorChanged(c)) {
                closeCursor(c);
                return;
            }

            // This check and the ones inside and after the loop stop a scan superseded by
            // reloadVideos or stopped by the lifecycle methods before it posts a list.
            if (Thread.currentThread().isInterrupted()) {
                closeCursor(c);
                return;
            }

            final ArrayList<VideoFile> videos = new ArrayList<VideoFile>();

            if (c != null && c.getCount() > 0) {
                int idIndex = c.getColumnIndex(MediaStore.Video.Media._ID);
                int dataIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);

                do {
                    if (Thread.currentThread().isInterrupted()) {
                        closeCursor(c);
                        return;
                    }

                    // The title is the part after the last separator, e.g. "/a/b/clip.mp4" gives
                    // "clip.mp4".
                    String title = c.getString(dataIndex).substring(c.getString(dataIndex).lastIndexOf(File.separator) + 1);
                    VideoFile cVideo = new VideoFile(c.getInt(idIndex), title, c.getString(dataIndex));

                    // Rows whose file no longer exists are removed from MediaStore instead of
                    // listed; each such delete can notify mediaObserver, whose reloadVideos
                    // interrupts this scan and starts another that waits for the lock.
                    if (cVideo.exists()) {
                        videos.add(cVideo);
                    } else {
                        deleteFromMediaStore(cVideo);
                    }

                } while (c.moveToNext());
            }

            if (Thread.currentThread().isInterrupted()) {
                closeCursor(c);
                return;
            }

            // The adapter and empty view are updated on the UI thread; a throw from setItems
            // writes -2 into the saved pair so that a later scan does not treat the same rows as
            // unchanged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.setItems(videos);
                    } catch (Exception ex) {
                        savedCount = -2;
                        savedId = -2;
                    }

                    // The empty-view text is shown only when the posted list has no items.
                    if (videos.size() > 0) {
                        emptyView.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // After posting, the saved pair takes the latest values, so the next query with the
            // same count and newest id returns early.
            savedCount = lastCount;
            savedId = lastId;

            closeCursor(c);
        } catch (Exception ex) {
            closeCursor(c);

            // An interrupt is expected and not logged; the flag is set again so the thread still
            // reads as interrupted.
            if (!(ex instanceof InterruptedException)) {
                Crashlytics.logException(ex);
            } else {
                Thread.currentThread().interrupt();
            }
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Selects _ID and DATA of video rows whose DATA path contains the app's package name, newest
     * DATE_ADDED first; e.g. package p.q becomes the LIKE pattern "%p.q%". Returns the resolver's
     * cursor, which may be null, and the caller closes it.
     */
    private Cursor queryVideos() {
        String[] projection = new String[]
                {
                        MediaStore.Video.VideoColumns._ID,
                        MediaStore.Video.Media.DATA,
                };

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String where = MediaStore.Video.Media.DATA + " like ? ";
        String orderBy = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";
        String[] params = new String[]{"%" + getActivity().getPackageName() + "%"};

        return getActivity().getContentResolver().query(videoUri, projection,
                where, params, orderBy);
    }

    /**
     * Interrupts any running scan and starts a new thread for loadVideos; called from onResume,
     * from the observer and from renameVideo. An error from interrupting is ignored so the new
     * scan still starts.
     */
    private void reloadVideos() {
        try {
            if (scanThread != null) {
                scanThread.interrupt();
                scanThread = null;
            }
        } catch (Exception e) {
        }

        scanThread = new Thread(new Runnable() {
            Cursor cursor = null;

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
                closeCursor(cursor);
            }

            @Override
            public void run() {
                loadVideos(cursor);
            }
        });

        scanThread.start();
    }

    /**
     * Repeats the observer unregister and scan interrupt done in onPause, ignoring any error from
     * unregistering.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        } catch (Exception e) {
        }

        if (scanThread != null) {
            scanThread.interrupt();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

    /**
     * Undoes onResume: stops observer callbacks and the running scan and unregisters the receiver;
     * a failure to unregister the receiver is logged rather than thrown.
     */
    @Override
    public void onPause() {
        try {
            getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        } catch (Exception e) {
        }

        if (scanThread != null) {
            scanThread.interrupt();
        }

        try {
            getActivity().unregisterReceiver(purchaseReceiver);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        super.onPause();
    }

    /**
     * Registers the observer for the video table and its descendant URIs, starts a scan, then
     * registers the receiver built in onViewCreated. Each resume starts a scan, but a result with
     * the same count and newest id ends in isCursorChanged without touching the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();

        ensureObserver();

        getActivity().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);

        reloadVideos();

        IntentFilter iff = new IntentFilter("android.action.ACTION_REMOVE_ADS_PURCHASED");
        getActivity().registerReceiver(purchaseReceiver, iff);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
        } catch (Exception e) {
        }

        if (scanThread != null) {
            scanThread.interrupt();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_downloaded_videos, container, false);

        return view;
    }

    /**
     * Throws a RuntimeException unless the host implements FragmentInteractionListener, then hands
     * this fragment to the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentInteractionListener) {
            fragmentListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentInteractionListener");
        }

        fragmentListener.onFragmentAttached(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.main_menu, menu);
    }

    /**
     * Builds the receiver before onResume registers it, sets up the host's action bar, which
     * requires the host to be a MainActivity, and wires the grid to an empty adapter that
     * loadVideos fills later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        InterstitialAds.showInterstitial(getActivity());

        purchaseReceiver = new PurchaseReceiver();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.downloadedVideos);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);

        videoGrid = (GridView) view.findViewById(R.id.PhoneVideoList);
        // Each tap records an action for the interstitial logic, then opens the options dialog for
        // that position.
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                InterstitialAds.recordAction(getActivity());

                showVideoOptions(position);
            }
        });

        adapter = new MediaListAdapter(getActivity(), new ArrayList<VideoFile>());
        videoGrid.setAdapter(adapter);

        // loadVideos shows or hides this view according to the size of the posted list.
        emptyView = (TextView) view.findViewById(R.id.noVideoText);
    }

    /**
     * Prefills the title without the extension that renameVideo keeps, e.g. "clip.mp4" gives
     * "clip" and "photo.jpg" gives "photo". Precondition: the title has a ".".
     */
    void showRenameDialog(final VideoFile video) {
        LayoutInflater li = LayoutInflater.from(getActivity());

        View promptsView = li.inflate(R.layout.rename_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText renameEditText = (EditText) promptsView
                .findViewById(R.id.rename_edittext);

        String filename = video.getTitle().substring(0, video.getTitle().lastIndexOf("."));

        renameEditText.setText(filename);
        alertDialogBuilder.setCancelable(true);

        // OK passes the typed base name to renameVideo, which adds back the old extension, and
        // then shows an interstitial.
        alertDialogBuilder.setPositiveButton(R.string.rename_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newName = renameEditText.getText().toString();

                        renameVideo(video, newName);

                        InterstitialAds.showInterstitial(getActivity());
                    }
                }).setNegativeButton(R.string.rename_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = alertDialogBuilder.create();
        // Forces the soft keyboard open when the field gains focus; requestFocus runs after show
        // so that the dialog window already exists.
        renameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.show();

        try {
            renameEditText.requestFocus();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Yes removes the MediaStore row first, then the file, ignoring a failed file delete, then
     * drops the item from the adapter directly instead of waiting for a rescan. The dialog is
     * shown only for a non-null video.
     */
    public void showDeleteDialog(final VideoFile video, final int position) {
        AlertDialog.Builder dialog = new AlertDialog
                .Builder(getActivity());

        dialog.setMessage(getResources().getString(R.string.delet1));

        dialog.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteFromMediaStore(video);

                try {
                    video.delete();
                } catch (Exception ex) {
                }

                adapter.removeItem(video);
            }
        });

        dialog.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        if (video != null) {
            dialog.show();
        }
    }

    /**
     * Keeps the directory and extension and swaps the base name, e.g. "/a/clip.mp4" with "new"
     * gives "/a/new.mp4". Precondition: the path has a "." or substring throws. An existing target
     * shows a toast and changes nothing; a failed renameTo also changes nothing.
     */
    void renameVideo(VideoFile video, String newName) {
        String path = video.getAbsolutePath();

        String extension = path.substring(
                path.lastIndexOf("."), path.length());

        String subPath = path.substring(0,
                path.lastIndexOf("/") + 1);

        path = subPath + newName + extension;

        File f = new File(path);

        if (f.exists()) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.file_name_exists, Toast.LENGTH_LONG)
                    .show();
            return;
        } else {
            if (video.renameTo(f)) {
                updateMediaPath(video, path);
                video.setTitle(newName + extension);

                // A rename keeps the count and the newest id, so isCursorChanged would report no
                // change; resetting savedId makes the rescan rebuild the list with the new title.
                savedId = -2;

                reloadVideos();
            }
        }
    }

    /**
     * Updates the row whose _ID equals video.getId(), with the id placed directly into the
     * selection string.
     */
    void updateMediaPath(VideoFile video, String path) {
        ContentValues values = new ContentValues(1);

        values.put(MediaStore.MediaColumns.DATA, path);

        getActivity().getApplicationContext().getContentResolver()
                .update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values,
                        MediaStore.MediaColumns._ID + "=" + video.getId(),
                        null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the menu from the item's title: a title ending in .jpg gets five options, any other
     * six with convert at index 1, so each later option sits one index higher, e.g. which 2 is
     * rename for a .jpg but share otherwise. Each click looks the item up again by position, and
     * any exception from an action is logged.
     */
    public void showVideoOptions(final int position) {
        VideoFile f = adapter.getItem(position);
        AlertDialog.Builder dialog;
        if (f.getTitle().toLowerCase().endsWith(".jpg")) {
            final CharSequence[] options = {getResources().getString(R.string.Play),
                    getResources().getString(R.string.Share),
                    getResources().getString(R.string.rename),
                    getResources().getString(R.string.Delete),
                    getResources().getString(R.string.Cancel)};

            dialog = new AlertDialog.Builder(getActivity());
            dialog.setItems(options, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    final int which) {
                    try {
                        VideoFile video = adapter.getItem(position);

                        String mimeType;

                        if (video.getAbsolutePath().endsWith(".mp4")) {
                            mimeType = "video/*";
                        } else {
                            mimeType = "image/*";
                        }

                        if (which == 0) {
                            Intent i;

                            // A .mp4 plays in VideoPlayerActivity with the local path and streamed
                            // false; anything else goes to whichever app handles ACTION_VIEW for
                            // its file URI.
                            if (video.getAbsolutePath().endsWith(".mp4")) {
                                i = new Intent(getActivity(), VideoPlayerActivity.class);
                                i.putExtra("videoUrl", video.getAbsolutePath());
                                i.putExtra("streamed", false);

                                startActivity(i);
                            } else {
                                i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.fromFile(video), mimeType);

                                startActivity(i);
                            }
                        }

                        if (which == 1) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // The file is shared as a file URI through a chooser, typed with the
                            // MIME type chosen above.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
                            shareIntent.setType(mimeType);

                            startActivity(Intent.createChooser(shareIntent, "Send video via:"));
                        }

                        if (which == 2) {
                            showRenameDialog(video);
                        }

                        if (which == 3) {
                            showDeleteDialog(video, position);
                        }

                        if (which == 4) {
                            dialog.dismiss();
                        }
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            });
        } else {
            final CharSequence[] options = {getResources().getString(R.string.Play),
                    getResources().getString(R.string.convert_to_mp3),
                    getResources().getString(R.string.Share),
                    getResources().getString(R.string.rename),
                    getResources().getString(R.string.Delete),
                    getResources().getString(R.string.Cancel)};

            dialog = new AlertDialog.Builder(getActivity());
            dialog.setItems(options, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    final int which) {
                    try {
                        VideoFile video = adapter.getItem(position);

                        String mimeType;

                        if (video.getAbsolutePath().endsWith(".mp4")) {
                            mimeType = "video/*";
                        } else {
                            mimeType = "image/*";
                        }

                        if (which == 0) {
                            Intent i;

                            if (video.getAbsolutePath().endsWith(".mp4")) {
                                i = new Intent(getActivity(), VideoPlayerActivity.class);
                                i.putExtra("videoUrl", video.getAbsolutePath());
                                i.putExtra("streamed", false);

                                startActivity(i);
                            } else {
                                i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setDataAndType(Uri.fromFile(video), mimeType);

                                startActivity(i);
                            }
                        }
                        if (which == 1) {
                            if (isPackageInstalled("video.to.mp3", getActivity().getApplicationContext())) {
                                ActivityInfo app = findMainActivity("video.to.mp3");
                                ComponentName name = new ComponentName(app.applicationInfo.packageName, app.name);

                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                i.setDataAndType(Uri.parse(video.getAbsolutePath()), "video/*");

                                i.setComponent(name);
                                startActivity(i);
                            } else {
                                AlertDialog.Builder converterDialog = new AlertDialog
                                        .Builder(getActivity());

                                converterDialog.setMessage(getResources().getString(R.string.converter_not_installed));

                                converterDialog.setPositiveButton(getResources().getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The store app's URI scheme is tried first;
                                            // ActivityNotFoundException falls back to the store's
                                            // web page.
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "video.to.mp3"));
                                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            startActivity(in);
                                        } catch (ActivityNotFoundException anfe) {
                                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=video.to.mp3"));
                                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            startActivity(in);
                                        }
                                    }
                                });

                                converterDialog.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                converterDialog.show();
                            }
                        }
                        if (which == 2) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
                            shareIntent.setType(mimeType);

                            startActivity(Intent.createChooser(shareIntent, "Send video via:"));
                        }

                        if (which == 3) {
                            showRenameDialog(video);
                        }

                        if (which == 4) {
                            showDeleteDialog(video, position);
                        }

                        if (which == 5) {
                            dialog.dismiss();
                        }
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            });
        }

        dialog.show();
    }

    /**
     * Implemented by the host activity; onAttach calls it with this fragment once attached.
     */
    public interface FragmentInteractionListener {
        void onFragmentAttached(DownloadedVideosFragment fragment);
    }
}
