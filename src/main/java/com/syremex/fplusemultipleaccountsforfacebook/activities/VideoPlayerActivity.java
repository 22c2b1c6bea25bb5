/*
 * Plays a single video passed by intent, either streamed from a URL or read from a local file
 * path, and shows a different ad banner for each case. Playback errors end in a message and
 * finish(). For streamed videos a menu action downloads the file to a package-named folder in
 * external storage, using the system download service with DownloadTask as a fallback. A broadcast
 * receiver, registered while the screen is resumed, hides both banners when an ad-removal purchase
 * is announced.
 */
package com.syremex.fplusemultipleaccountsforfacebook.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appbrain.AppBrainBanner;
import com.appbrain.AppBrain;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syremex.fplusemultipleaccountsforfacebook.R;

import app.account.InterstitialAds;
import app.download.DownloadTask;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity {

    // Current videoUrl
    String videoUrl;
    /**
     * True when the video comes from a remote URL; it decides the banner, the playback call and
     * whether the download action is shown.
     */
    boolean streamed = false;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only listens
     * while the screen is in front.
     */
    RemoveAdsReceiver removeAdsReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        removeAdsReceiver = new RemoveAdsReceiver();
        // AppBrain is set up before its banner view may be shown below.
        AppBrain.init(this);


        // Setting up toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.videoPlayerToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Video Player");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_navigation_close);


        // Show interstitial
        InterstitialAds.showInterstitial(VideoPlayerActivity.this);


        // Set up video & progress bar
        final VideoView videoView = (VideoView) findViewById(R.id.myVideo);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.videoprogressbar);
        progressBar.setVisibility(View.VISIBLE);


        // Get video url
        String videoUrl = getIntent().getStringExtra("videoUrl");
        boolean streamed = getIntent().getBooleanExtra("streamed", false);

        this.streamed = streamed;


        // Set up media controller
        final MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);


        // Show ads
        if (streamed) {
            // Show ad
            AppBrainBanner pAppBrainBanner = (AppBrainBanner) findViewById(R.id.appBrainBanner1);
            // Streamed playback shows the AppBrain banner over the video.
            pAppBrainBanner.setVisibility(View.VISIBLE);

            // Bring to front
            pAppBrainBanner.bringToFront();
        }
        else{
            // Local playback shows and loads the AdMob banner instead; any failure is only logged
            // so playback still starts.
            try {
                // Show ad
                AdView pAdView = (AdView) findViewById(R.id.adView1);
                pAdView.setVisibility(View.VISIBLE);

                // Bring to front
                pAdView.bringToFront();


                // Set up AdRequest
                AdRequest pAdRequest = new AdRequest.Builder().build();

                // Fetch request to AdView
                pAdView.loadAd(pAdRequest);
            }
            catch (Exception e){
                Crashlytics.logException(e);
            }
        }


        // Without a URL there is nothing to play, so the screen closes at once.
        if (videoUrl != null) {
            this.videoUrl = videoUrl;


            // Listener for playback errors
            videoView.setOnErrorListener(
                    new MediaPlayer.OnErrorListener() {

                        // Shows a cannot-play message whose Ok button closes the player; a failure
                        // while building the dialog is ignored.
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                            try {
                                // create alert dialog
                                AlertDialog.Builder alertDialog =
                                        new AlertDialog.Builder(VideoPlayerActivity.this);

                                alertDialog.setMessage(getString(R.string.cannot_play_vid));
                                alertDialog.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        // Finish current Activity
                                        finish();
                                    }
                                });

                                // show it
                                alertDialog.show();
                            } catch (Exception e) {
                            }
                            // Returning true marks the error as handled, so VideoView shows no
                            // dialog of its own and does not report completion.
                            return true;
                        }
                    });


            // Listener for onPrepared() event (runs after the media is prepared).
            videoView.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {

                        // Runs once the media is ready: hides the spinner, starts playback and
                        // shows the controls.
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            // Hide progressbar
                            progressBar.setVisibility(View.INVISIBLE);

                            // Start
                            videoView.start();

                            // Show
                            mediaController.show();

                        }
                    });

            // Streamed videos are given as a URI, and local ones as a file path.
            Uri videoUri = Uri.parse(videoUrl);


            // Start streaming
            if (streamed)
                videoView.setVideoURI(videoUri);
            else
                videoView.setVideoPath(videoUrl);
        }
        else{
            // Finish current Activity
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_player_menu, menu);
        
        // A local file needs no download, so the action is hidden unless streamed.
        if (!streamed)
            menu.findItem(R.id.downloadVideoMenuItem).setVisible(false);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The close icon set as the home indicator finishes the player.
            case android.R.id.home:
                // Finish current Activity
                finish();

                break;

            // Uses the field set in onCreate, which holds the URL from the intent.
            case R.id.downloadVideoMenuItem:
                showDownloadDialog(videoUrl);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then saves the video under a timestamp name; the whole dialog setup
     * ignores any exception.
     */
    private void showDownloadDialog(final String videoUrl) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // setting dialog text
            alertDialog.setMessage("Do you want to download this video?");

            // "Yes" button click event
            alertDialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // If directory doesn't exists, create it.
                            File directory = new File(Environment.getExternalStorageDirectory() + File.separator + getPackageName());
                            // The folder is named after the package and created once if absent.
                            if (!directory.exists())
                                directory.mkdir();

                            // Current epoch milliseconds plus ".mp4", for example
                            // "1700000000000.mp4".
                            String fileName = System.currentTimeMillis() + ".mp4";
                            try {
                                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(
                                        Uri.parse(videoUrl));
                                request.setMimeType("video/mp4");
                                // The destination is a file URI inside the package folder created
                                // above.
                                Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + File.separator + getPackageName() + File.separator + fileName);
                                request.setDestinationUri(uri);
                                request.allowScanningByMediaScanner();
                                request.setShowRunningNotification(true);
                                // Keeps the system notification visible during and after the
                                // download.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                manager.enqueue(request);
                            } catch (final Exception e) {
                                // If the download service cannot take the request, DownloadTask
                                // fetches the same URL into the same file name.
                                new DownloadTask(getApplicationContext(), videoUrl, fileName).execute();
                            }


                            // Show user
                            Toast.makeText(getApplicationContext(), "Downloading..", Toast.LENGTH_SHORT).show();


                            // Show interstitial
                            InterstitialAds.showInterstitial(VideoPlayerActivity.this);
                        }
                    });

            // "No" button click event
            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Showing dialog
            alertDialog.setCancelable(true);
            // Cancelable, so tapping outside closes the dialog like "No".
            alertDialog.show();
        } catch (Exception e) {
        }
    }
    

    @Override
    protected void onPause() {
        // Unregistering fails if the receiver is not registered; that error is only logged.
        try {
            unregisterReceiver(removeAdsReceiver);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers for the ad-removal purchase broadcast each time the screen resumes, to pair
        // with onPause.
        super.onResume();

        // Listen for the remove-ads purchase broadcast
        IntentFilter statusIntentFilter = new IntentFilter("android.action.ACTION_REMOVE_ADS_PURCHASED");

        // start receiving broadcasts (do this in onResume())
        registerReceiver(removeAdsReceiver, statusIntentFilter);
    }

    /**
     * Hides both banners, whichever one was shown; errors are logged.
     */
    private void hideAds(){
        try {
            findViewById(R.id.adView1).setVisibility(View.GONE);
            findViewById(R.id.appBrainBanner1).setVisibility(View.GONE);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Custom receivers
     */
    class RemoveAdsReceiver extends BroadcastReceiver {

        /**
         * Any broadcast matching the filter hides the ads.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            hideAds();
        }
    }
}
