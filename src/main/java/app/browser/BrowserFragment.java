/*
 * Hosts one account's web session in a SmartWebView. The fragment reads its account index from its
 * arguments and hands that index to the view. It then clears the shared cookie store, restores
 * cookies for a fixed list of URLs, and loads the start page once the last restore reports back.
 * The inner chrome client answers page upload requests with an image chooser under request code 1,
 * and keeps the page's callback in a field until onActivityResult answers and clears it. Menu
 * actions and the lifecycle methods act on the same webView field, and the rename and remove
 * actions call back into the host MainActivity.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.account.InterstitialAds;
import app.prefs.PreferenceHelper;

import com.crashlytics.android.Crashlytics;
import com.syremex.fplusemultipleaccountsforfacebook.R;
import com.syremex.fplusemultipleaccountsforfacebook.activities.MainActivity;
import com.syremex.fplusemultipleaccountsforfacebook.views.SmartWebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowserFragment extends Fragment {


    /**
     * Bundle key for the account index; the literal only has to match between newInstance and
     * onCreate.
     */
    private static final String ARG_ACCOUNT_INDEX = "param1";

    /**
     * Assigned in onViewCreated; onPause, onResume, onDestroy, stopAndClearPage and the menu
     * handlers dereference it, so they rely on the view having been created.
     */
    SmartWebView webView;

    String logTag;
    /**
     * Stays 0 when no arguments were supplied. The rename dialog keys the name by index + 1, so
     * index 0 uses "nameOfAccount:1", while logout clears the SharedPreferences file named by the
     * bare index, "0".
     */
    private int accountIndex;


    /**
     * Set in onAttach from the host context.
     */
    private FragmentListener listener;

    public static BrowserFragment newInstance (int accountIndex) {
        BrowserFragment fragment = new BrowserFragment ();
        Bundle args = new Bundle ();
        args.putInt (ARG_ACCOUNT_INDEX, accountIndex);
        // The account index travels in the Bundle under ARG_ACCOUNT_INDEX and is read back in
        // onCreate() into accountIndex.
        fragment.setArguments (args);
        return fragment;
    }

    /**
     * Camera output Uri for the single-Uri path; onActivityResult returns it when the result
     * carries no data Intent.
     */
    private Uri cameraImageUri = null;
    private ValueCallback<Uri> uploadCallback;
    /**
     * At most one multi-Uri request is pending; onShowFileChooser answers an older one with null
     * before replacing it.
     */
    private ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * Holds "file:" plus the absolute path of the last camera file, reported when a result has no
     * data Intent.
     */
    private String cameraPhotoPath;

    /** Callback from the last accepted onShowCustomView() request. */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Helper that overrides certain WebChromeClient callbacks in order to let the page
     * pick images from the camera or the gallery and to request custom views.
     *
     */
    public class BrowserChromeClient extends WebChromeClient
    {
        /**
         * The custom view currently shown, if any.
         *
         */
        private View customView;


        /**
         * Creates an empty .jpg in the app's internal files directory, named JPEG_ plus a
         * yyyyMMdd_HHmmss timestamp. createTempFile adds a unique part, so two calls in the same
         * second still get distinct files. IOException propagates to onShowFileChooser, which
         * catches it.
         */
        private File createImageFile() throws IOException {
            String timeStamp = new SimpleDateFormat ("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = getContext ().getFilesDir ();
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            return image;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Held until the result arrives in onActivityResult, which calls it once and then
            // clears it.
            uploadCallback = uploadMsg;

            // A millisecond timestamp makes each call's camera file name distinct, for example
            // IMG_<millis>.jpg.
            String fileName = String.valueOf (System.currentTimeMillis());

            File mediaStorageDir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    , "LfbDownloader");

            // Creates the directory and any missing parents on first use.
            if (!mediaStorageDir.exists()){
                mediaStorageDir.mkdirs();
            }


            File sdImageMainDirectory = new File (mediaStorageDir + File.separator + "IMG_"+fileName+".jpg");

            cameraImageUri = Uri.fromFile( sdImageMainDirectory );


            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri );


            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            // The chooser shows the content picker as its main target and offers the camera
            // capture as an extra entry.
            Intent i = Intent.createChooser(intent, "Image Chooser");
            i.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});


            // Request code 1 must match the check in onActivityResult, or the result goes to
            // super and the callback is never answered.
            startActivityForResult( i , 1 );

        }


        /**
         * Ignores the capture hint and delegates to the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * Only one custom view can be shown at a time. While one is up, a new request is refused
         * at once through its callback. Otherwise the view is added over the window's decor view,
         * and both the view and the callback are kept for onHideCustomView.
         */
        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            if (this.customView != null) {
                // A video wants to be shown
                callback.onCustomViewHidden();
            } else {
                // We show the view over the whole window and save it and the callback so that we
                // can call back later
                ((ViewGroup) getActivity().getWindow().getDecorView()).addView(view,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                this.customView = view;
                BrowserFragment.this.customViewCallback = callback;
            }
        }

        @Override
        public void onHideCustomView() {
            // The page left full-screen: the view goes, and the next request is accepted again.
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            customViewCallback.onCustomViewHidden();
        }


        /**
         * Returning true tells the WebView that the request is handled, so filePathCallback must
         * be answered later; onActivityResult does this for request code 1.
         */
        @Override
        public boolean onShowFileChooser ( WebView mWebView
                , ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Answers any earlier, still-pending request with null so that page is not left
            // waiting, then stores the new callback.
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
            }
            uploadCallbackArray = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // An output file is prepared only when some activity resolves the image-capture
            // intent.
            if (takePictureIntent.resolveActivity(getContext ().getPackageManager()) != null
                    ) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(logTag, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // The camera app cannot write to this app's files by path, so it gets a
                    // content Uri from the app's FileProvider.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            getContext(), getContext().getPackageName() + ".fileprovider", photoFile));
                } else {
                    // Dropping the intent leaves only the content picker in the chooser.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            // EXTRA_INITIAL_INTENTS receives an empty array rather than null when there is no
            // camera entry.
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult( chooserIntent, 1);



            return true;

        }




    }

    /**
     * Prefills the text field with the stored name, or "LKL" if none is saved, read under
     * "nameOfAccount:" + (accountIndex + 1). OK writes the edited text back under the same key,
     * refreshes MainActivity's account menu and title, and then shows an interstitial. The host
     * activity is cast to MainActivity, so it must be one.
     */
    private void showRenameDialog() {
        LayoutInflater li = LayoutInflater.from(getActivity ());
        View promptsView = li.inflate(R.layout.rename_dialog, null);

        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getActivity ());

        alertDialogBuilder.setView(promptsView);

        final EditText nameEdit = (EditText) promptsView .findViewById(R.id.rename_edittext);
        String nameOfAccount = PreferenceHelper .getInstance (getActivity ()
                .getApplicationContext ()).getString ("nameOfAccount:" + (accountIndex + 1),"LKL");
        nameEdit.setText(nameOfAccount);

        // set dialog message
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                String newName = nameEdit.getText ().toString ();

                                PreferenceHelper .getInstance (getActivity().getApplicationContext ())
                                        .putString ("nameOfAccount:"
                                                + (accountIndex + 1),newName);

                                ((MainActivity) getActivity()).refreshAccountMenu();

                                ((MainActivity) getActivity ()).setActionBarTitle (newName);

                                InterstitialAds.showInterstitial (getActivity ());

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // When the field gains focus, the dialog window is told to keep the soft keyboard visible;
        // focus is requested right after show().
        nameEdit .setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    //noinspection ConstantConditions
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // show it
        alertDialog.show();

        // Any exception from requesting focus is only reported to Crashlytics and is not rethrown.
        try {
            nameEdit.requestFocus ();
        } catch (Exception e) {
            Crashlytics .logException (e);
        }


    }

    /**
     * Cookies are saved while the page is still loaded, then the view is blanked, stopped and
     * destroyed; the final sync flushes the cookie store.
     */
    @Override
    public void onDestroy() {
        webView.saveFacebookCookies ();
        webView.loadUrl ("about:blank");
        webView.stopLoading();
        webView.destroy ();
        CookieSyncManager.getInstance().sync();
        super.onDestroy ();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference that was set in onAttach.
        this.listener = null;
    }

    /**
     * Pauses the WebView along with the fragment; onResume resumes it after super.
     */
    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume ();
        webView.onResume();
    }

    /**
     * The layout must contain R.id.smartWebView, which onViewCreated looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        return inflater .inflate(R.layout.fragment_browser, container, false);
    }


    /**
     * Routes request-code-1 results to the pending upload callback: the array callback on Lollipop
     * and later, the single-Uri one on KitKat and earlier. Any other code, or code 1 with nothing
     * pending, goes to super.
     */
    @Override
    public void onActivityResult (final int requestCode, final int resultCode, final Intent data)
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (requestCode != 1 || uploadCallbackArray == null) {
                super .onActivityResult( requestCode, resultCode, data );
                return;
            }

            // Stays null on a cancelled or empty result; passing null to onReceiveValue tells the
            // page that no file was chosen.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture written to EXTRA_OUTPUT comes back without a data Intent, so
                // the path saved in onShowFileChooser becomes a one-element array.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // Answering once and clearing means the next onShowFileChooser finds nothing pending.
            uploadCallbackArray.onReceiveValue(results);
            uploadCallbackArray = null;
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if( requestCode == 1  && uploadCallback !=null ) {
                {
                if (requestCode != 1 ) {
                    return;
                }
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Without a data Intent, the camera Uri prepared in openFileChooser is
                        // returned; otherwise the picked content Uri is returned.
                        result = (data == null) ? cameraImageUri : data.getData();

                    } catch (Exception e) {
                        // On an exception a toast shows the error and result stays null, so the
                        // page receives null.
                        Toast.makeText(getContext().getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                    }

                }
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
            }
            else {
                super.onActivityResult( requestCode, resultCode, data );

            }
        }
    }

    /**
     * The host must implement FragmentListener, or attaching fails with a RuntimeException. On
     * success, the host is told about this fragment immediately.
     */
    @Override
    public void onAttach (final Context context) {
        super.onAttach (context);

        if (!(context instanceof FragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }

        this.listener = (FragmentListener) context;
        this.listener.onFragmentAttached(this);

    }

    public void onPageReady ()
    {
    }

    /**
     * Runs because onCreate called setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {// Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu (menu, inflater);
        inflater .inflate(R.menu.browser_menu, menu);
    }

    /**
     * Steps run in order: the account index is passed to the view, the settings are applied, the
     * shared cookie store is reset, the chrome client and user agent are installed, and the saved
     * cookies are restored. The start page is loaded only from the callback of the final restore.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);


        webView = (SmartWebView) view.findViewById(R.id.smartWebView);
        // Passes the account index to the view before any restoreCookies call below.
        webView.setCookieJarIndex ( accountIndex );

        final WebSettings ws = webView.getSettings ();

        ws.setJavaScriptEnabled (true);
        ws.setRenderPriority (WebSettings.RenderPriority.HIGH);
        ws.setUseWideViewPort (true);
        ws.setLoadWithOverviewMode (true);
        ws.setDomStorageEnabled (true);
        ws.setCacheMode (WebSettings.LOAD_DEFAULT);


        // CookieSyncManager.getInstance() elsewhere (onDestroy, stopAndClearPage, the restore
        // callback) needs createInstance to have run first. Any exception in this block is
        // swallowed.
        try {
            final CookieSyncManager cssInstance = CookieSyncManager.createInstance (getActivity());
            cssInstance.getInstance ().startSync ();
            cssInstance.getInstance ().sync ();
            CookieManager.getInstance ().setAcceptCookie (true);
        }
        catch (Exception e) {
        }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance ().acceptThirdPartyCookies (webView);
        }


        // CookieManager is process-wide, so this empties the store for every WebView before the
        // restores below.
        CookieManager.getInstance ().removeAllCookie ();
        CookieSyncManager.getInstance ().sync ();

        // As an inner class, the chrome client reaches this fragment's upload fields and
        // startActivityForResult.
        final BrowserChromeClient browserChromeClient = new BrowserChromeClient ();
        webView.setWebChromeClient (browserChromeClient);

        // A fixed user agent string replaces the WebView default for every page this view loads.
        ws.setUserAgentString ("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");

        // These restores pass no callback; only the last one below triggers the page load.
        webView.restoreCookies("https://facebook.com", null);
        webView.restoreCookies("https://mobile.facebook.com", null);
        webView.restoreCookies("https://m.facebook.com", null);
        webView.restoreCookies("https://fbcdn.net", null);
        webView.restoreCookies ("https://m.facebook.com/cookie/consent", null);
        webView.restoreCookies ("https://m.facebook.com/zero/toggle/settings/confirm", null);
        webView.restoreCookies ("https://free.facebook.com", null);
        webView.restoreCookies ("http://h.facebook.com/hr", null);
        webView.restoreCookies ("http://h.facebook.com", null);
        webView.restoreCookies ("https://m.facebook.com/common/referer_frame.php", null);
        webView.restoreCookies ("https://m.facebook.com/common", null);
        webView.restoreCookies("https://z-m-static.xx.fbcdn.net/rsrc.php/v3/y8/r/", null);
        webView.restoreCookies ("https://m.facebook.com/login/save-device/?login_source=login#_=_", null);
        webView.restoreCookies("https://static.xx.fbcdn.net", null);
        webView.restoreCookies("https://m.facebook.com/login/device-based/update-nonce/", null);
        webView.restoreCookies("https://m.facebook.com/a/bz", null);
        webView.restoreCookies("https://scontent.famm6-1.fna.fbcdn.net", null);
        webView.restoreCookies("https://scontent.famm2-1.fna.fbcdn.net", null);
        webView.restoreCookies("https://h.facebook.com", null);
        webView.restoreCookies("https://m.facebook.com/mobile/zero/TOS_process/", null);
        webView.restoreCookies("https://m.facebook.com/common/", null);
        webView.restoreCookies("https://facebook.com/security/", null);


        // The callback flushes the cookie store and then loads the start page, so the first load
        // waits for this restore to report back.
        webView.restoreCookies("https://scontent.famm2-2.fna.fbcdn.net", new SmartWebView.CookieRestoreCallback
                () {

            @Override
            public void onRestored() {
                CookieSyncManager.getInstance ().sync ();
                webView.loadUrl ("https://m.facebook.com");
            }
        });
    }

    /**
     * Every selection, including unmatched ids, ends by showing an interstitial and then defers to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {

            // Nothing is removed unless the user confirms. On confirm, the page stops loading,
            // MainActivity deactivates this index, and the title and account menu are reset.
            case R.id.removeAccountMenuItem:
                AlertDialog diaBox = new AlertDialog.Builder(getActivity ())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString (R.string.remove_account_dialog_title))
                        .setMessage(getString (R.string.remove_account_description))
                        .setPositiveButton (R.string.confirm_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        webView.stopLoading();
                                        ((MainActivity) getActivity ()).deactivateAccount ( accountIndex );
                                        ((MainActivity) getActivity ()).setActionBarTitle (getString (R.string.app_name));
                                        ((MainActivity) getActivity ()).refreshAccountMenu();
                                    }
                                })
                        .setNegativeButton(getString (R.string.confirm_no),null)
                        .show();
                break;

            // Logout clears the SharedPreferences file named after the index (for example "2" for
            // index 2) and every cookie in the shared store, then loads the start page again.
            case R.id.logOut:

                getContext ().getSharedPreferences ( String.valueOf ( accountIndex ), Context.MODE_PRIVATE).edit ().clear
                        ().apply ();

                webView.stopLoading();

                CookieManager.getInstance().removeAllCookie ();

                webView.loadUrl ("https://m.facebook.com");

                break;

            case R.id.refreshMenuItem:
                webView.reload ();

                break;

            case R.id.renameAccountMenuItem:
                showRenameDialog ();

                break;

            default:
                break;
        }

        InterstitialAds.showInterstitial (getActivity());

        return super.onOptionsItemSelected(item);
    }


    /**
     * Contract the host must meet; onAttach enforces it.
     */
    public interface FragmentListener
    {
        void onFragmentAttached (BrowserFragment fragment);
    }

    /**
     * Like the teardown in onDestroy(), but it pauses the WebView instead of destroying it, so the view
     * can be reused.
     */
    public void stopAndClearPage() {
        webView.saveFacebookCookies ();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.onPause();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * accountIndex keeps its default 0 when the fragment was built without newInstance arguments.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        if (getArguments() != null) {
            accountIndex = getArguments().getInt(ARG_ACCOUNT_INDEX);
        }

        setHasOptionsMenu( true );
    }



    /**
     * Lets the host consume a back press: returns true after going back in the WebView history, or
     * false when there is none so the host can handle it.
     */
    public boolean goBackIfPossible() {
        if (webView.canGoBack ()) {
            webView.goBack();
            return true;
        }
        else {
            return false;
        }
    }
}
