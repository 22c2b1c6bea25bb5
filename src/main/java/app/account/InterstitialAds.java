/*
 * Paces full-screen AdMob interstitial ads by counting user actions in shared static state.
 * loadInterstitial resets the counters and starts loading an ad. recordAction and countAction move
 * the action counter. showInterstitial shows an ad only when the counter sits on an ad slot,
 * meaning actionCount minus lastAdAt is a multiple of adInterval, and then widens the interval.
 * Exceptions are caught and logged to Crashlytics rather than thrown.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syremex.fplusemultipleaccountsforfacebook.R;

public class InterstitialAds
{

    /**
     * Actions between ads. It starts at 2 and grows by one after each ad shown, and
     * loadInterstitial does not reset it.
     */
    private static int adInterval = 2;
    private static int lastAdAt;
    private static int adCount;
    private static int actionCount;
    /**
     * Set by loadInterstitial. While it is null, recordAction and showInterstitial trigger the
     * first load.
     */
    private static Context appContext;
    private static InterstitialAd interstitial;

    public static void recordAction(Activity activity)
    {
        try
        {
            if (appContext == null)
            {
                loadInterstitial(activity);
            }
            // The counter only advances while it is off an ad slot. Once it reaches a slot it
            // stays there until showInterstitial moves it on, so the next showInterstitial call
            // finds the slot.
            if ((actionCount - lastAdAt) % adInterval != 0)
            {
                actionCount++;
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    public static void countAction()
    {
        try
        {
            if ((actionCount - lastAdAt) % adInterval != 0)
            {
                actionCount++;
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    public static void loadInterstitial(Activity activity)
    {
        try
        {
            // Clearing the counters puts a fresh ad unit on slot zero, so the first
            // showInterstitial call after the ad loads shows it.
            interstitial = null;
            actionCount = 0;
            adCount = 0;
            lastAdAt = 0;

            appContext = activity.getApplicationContext();
            interstitial = new InterstitialAd(appContext);
            interstitial.setAdUnitId(activity.getString(R.string.admob_intersitials));
            final AdRequest request = new AdRequest.Builder().build();

            // The handler is bound to the main looper, so the delayed reload runs on the main
            // thread.
            final Handler handler = new Handler(appContext.getMainLooper());

            interstitial.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    super.onAdFailedToLoad(errorCode);
                    //retry in 1 minute

                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            interstitial.loadAd(request);
                        }
                    }, 60000);
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    //load the next ad
                    interstitial.loadAd(request);
                }
            });

            interstitial.loadAd(request);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    public static boolean showInterstitial(Activity activity)
    {
        // The first call only sets up loading and reports false, since no ad can be ready yet.
        if (appContext == null)
        {
            loadInterstitial(activity);
            return false;
        }

        boolean interstitialPresentedResult = false;

        try
        {
            // Example with the start values adInterval 2 and lastAdAt 0: at actionCount 0 the slot
            // matches and a loaded ad is shown. actionCount then becomes 1, the interval becomes 3
            // and lastAdAt becomes 0, so the next ad is due when actionCount reaches 3.
            if (interstitial != null &&
                    (actionCount - lastAdAt) % adInterval == 0 &&
                    9999 > adCount)
            {
                if(interstitial.isLoaded())
                {
                    interstitial.show();
                    adCount++;
                    interstitialPresentedResult = true;
                }
                else
                    actionCount--;
            }

            // When an ad was due but not loaded, the decrement above cancels this increment. The
            // counter stays on the slot and the next call tries again.
            actionCount++;

            // each shown ad widens the gap between ads and restarts counting from here
            if (adCount > 0 && adCount % 1 == 0)
            {
                adInterval++;
                adCount = 0;
                lastAdAt = actionCount - 1;
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }

        return interstitialPresentedResult;
    }

}
