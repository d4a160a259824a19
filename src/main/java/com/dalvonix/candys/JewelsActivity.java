/*
 * Hosts the game on Android and implements Doodle for it. Doodle calls come from the game's render
 * thread and are posted as messages to a Handler, so ads, store links and purchase flows run on
 * the thread that built the activity. Billing is set up asynchronously at start: owned packs are
 * consumed, and each consume credits hyperCount and, for the larger packs, adFree. The game drains
 * these two atomics each frame. They are saved to and restored from shared preferences under keys
 * built from the device serial, so credits not yet drained survive a restart.
 */
package com.dalvonix.candys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appbeatsa.revmodule.AdView;
import com.badlogic.gdx.AdsService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dalvonix.candys.assets.Audios;
import com.dalvonix.candys.billing.IabHelper;
import com.dalvonix.candys.billing.IabResult;
import com.dalvonix.candys.billing.Inventory;
import com.dalvonix.candys.billing.Purchase;
import com.dalvonix.candys.utils.LogUtils;
import com.chartboost.sdk.Chartboost;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class JewelsActivity extends AndroidApplication implements
        Handler.Callback, Doodle, IabHelper.OnConsumeFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener {

    private static final int ALL_ADS = -1;

    private static final int MSG_RATING = 1;
    private static final int MSG_SHOW_AD = 3;
    private static final int MSG_HIDE_AD = 4;
    private static final int MSG_PURCHASE = 5;
    private static final int MSG_LOG_EVENT = 6;

    private static final int PURCHASE_REQUEST = 10001;

    // The following keys are for billing use.
    // This is the public key of google play billing service.
    private static final String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Product ids indexed by the Doodle SKU_ codes; SKU_HYPER_COUNT is parallel to it, so index 2
     * is hyper_999 worth 70 hypers.
     */
    private static final String[] SKU_ID = { "hyper_199", "hyper_499",
            "hyper_999", "hyper_1999", "hyper_4999", "hyper_9999" };
    private static final int[] SKU_HYPER_COUNT = { 10, 30, 70, 160, 450, 1000 };

    private LinearLayout adViewRoot;
    private AdView _adView;

    private IabHelper mHelper;
    private boolean supportBilling;

    /**
     * Audio plays only while the activity is both not paused and focused; see updateAudios.
     */
    private boolean paused = false;
    private boolean focused = true;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    private final Handler mHandler = new Handler(this);
    /**
     * Credits waiting for the game: written here by billing callbacks and drained by
     * Jewels.updateBilling on the render thread, hence atomics.
     */
    private final AtomicInteger hyperCount = new AtomicInteger();
    private final AtomicBoolean adFree = new AtomicBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = new Intent(this.getApplicationContext(),
                AdsService.class);
        startService(intent);

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setLogLevel(LOG_INFO);

        Gdx.app = this;

        // Pending credits are restored before the game exists, so its first updateBilling already
        // sees them.
        readPurchaseState();
        // Setup completes later in onIabSetupFinished; until then supportBilling stays false and
        // purchases are refused with a toast.
        createBilling();

        // create a AndroidApplicationConfiguration
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGL20 = false;
        config.useAccelerometer = false;
        config.useCompass = false;
        
        // create the view using the activity and configuration
        View view = initializeForView(new Jewels(this), config);

        // create a relative layout for cross promotion
        setContentView(com.jumptop.dalvonix.R.layout.main);
        ((RelativeLayout) this.findViewById(com.jumptop.dalvonix.R.id.surface)).addView(view);
        RelativeLayout adLayout = this.findViewById(com.jumptop.dalvonix.R.id.adView);
        // A single banner view is created once and only toggled between visible and gone by
        // doShowAd and doHideAd.
        _adView = genAdView(adLayout);
        adLayout.addView(_adView);

        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");

        // ****** ADS ******
        Chartboost.onCreate(this);
    }

    // always gets called after onCreate()
    @Override
    protected void onStart() {
        super.onStart();

        // ****** Chartboosts Start ******
        Chartboost.onStart(this);
    }

    private AdView genAdView(View ly) {
        return new AdView(ly, "YOUR_AD_APP_ID", "00000000", "000000");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // ****** ADS ******
        Chartboost.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the banner and releases billing before the base class tears the game down.
        _adView.stop();
        graphics.clearManagedCaches();
        disposeBilling();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        updateAudios();
    }

    @Override
    protected void onPause() {
        // The flag is set and audio paused before super.onPause pauses the game, and purchase
        // state is saved after it.
        paused = true;
        updateAudios();
        super.onPause();

        savePurchaseState();
    }

    /** Called while this window gains/loses focus. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus can be lost without the activity pausing, for example behind a dialog, so it is
        // tracked separately.
        focused = hasFocus;
        updateAudios();
        super.onWindowFocusChanged(hasFocus);
    }

    private void updateAudios() {
        if (!paused && focused)
            Audios.resume();
        else
            Audios.pause();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for the codes it handles and false otherwise, letting the Handler fall back
        // to its own handleMessage.
        switch (msg.what) {
        case MSG_RATING:
            doRating();
            return true;
        case MSG_SHOW_AD:
            doShowAd(msg.arg1);
            return true;
        case MSG_HIDE_AD:
            doHideAd(msg.arg1);
            return true;
        case MSG_PURCHASE:
            doPurchase(msg.arg1);
            return true;
        case MSG_LOG_EVENT:
            doLogEvent((String) msg.obj);
            return true;
        default:
            return false;
        }
    }

    private void doRating() {
        // Opens the store page for this package; when no app handles market links, the exception
        // is only logged.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(this, "Rating failed", e);
        }
    }

    private void doShowAd(int which) {
        // The one banner view serves every which value, including ALL_ADS from hideAllAds.
        _adView.setVisibility(View.VISIBLE);
    }

    private void doHideAd(int which) {
        _adView.setVisibility(View.GONE);
    }

    private void doLogEvent(String event) {
        LogUtils.log(this, "Event: " + event);
    }

    private void createBilling() {
        mHelper = new IabHelper(this, base64PublicKey);
        mHelper.enableDebugLogging(Jewels.DEBUG);
        LogUtils.debug(this, "Setup IabHelper...");
        // This activity receives the outcome in onIabSetupFinished.
        mHelper.startSetup(this);
    }

    private void disposeBilling() {
        // Null-checked, so a second call does nothing.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
            LogUtils.debug(this, "IabHelper disposed.");
        }
    }

    private void doPurchase(int skuId) {
        // skuId indexes SKU_ID before support is checked, so a code outside 0 to 5 throws here on
        // the main thread.
        LogUtils.debug(this , "Purchasing " + SKU_ID[skuId] + "...");
        if (supportBilling) {
            try {
                // The result comes back through onActivityResult with PURCHASE_REQUEST and then
                // reaches onIabPurchaseFinished.
                mHelper.launchPurchaseFlow(this, SKU_ID[skuId],
                        PURCHASE_REQUEST, this);
            } catch (Exception e) {
                LogUtils.error(this, "Purchase falied.", e);
                String msg = "Purchase interrupted. If money charged, reopen the game.";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            LogUtils.debug(this, "Purchase not supported.");
            Toast.makeText(this, "Purchase not supported.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the helper take the results of its own requests; all other results go to the base
        // class.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            supportBilling = true;
            LogUtils.debug(this, "Setup IabHelper successful, querying inventory...");
            try {
                // On success the inventory arrives in onQueryInventoryFinished.
                mHelper.queryInventoryAsync(this);
            } catch (Exception e) {
                LogUtils.error(this, "Query inventory failed!", e);
            }
        } else {
            // Won't support billing for this run.
            supportBilling = false;
            LogUtils.error(this, "Setup IabHelper failed: " + result.getMessage());
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isSuccess()) {
            LogUtils.debug(this, "Query inventory successful.");
            // Consume unconsumed purchases.
            for (String skuId : SKU_ID) {
                if (inv.hasPurchase(skuId)) {
                    LogUtils.debug(this, "Consuming " + skuId + "...");
                    try {
                        mHelper.consumeAsync(inv.getPurchase(skuId), this);
                    } catch (Exception e) {
                        LogUtils.error(this, "Consume failed!", e);
                        String msg = "Purchase interrupted. If money charged, reopen the game.";
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            LogUtils.error(this, "Query inventory failed: " + result.getMessage());
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if (result.isSuccess()) {
            LogUtils.debug(this, "Purchase successful, consuming ...");
            try {
                // Credit is given only after a successful consume, in onConsumeFinished.
                mHelper.consumeAsync(info, this);
            } catch (Exception e) {
                LogUtils.error(this, "Consume failed!", e);
                String msg = "Purchase interrupted. If money charged, reopen the game.";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            LogUtils.error(this, "Purchase failed: " + result.getMessage());
            String msg = "Purchase interrupted. If money charged, reopen the game.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            LogUtils.debug(this, "Consume successful.");
            String skuId = purchase.getSku();
            // Linear search that maps the product id back to its SKU_ index, with -1 when none
            // matches; e.g. hyper_4999 gives 4, which sets adFree and adds 450 hypers.
            int sku = -1;
            for (int i = 0; i < SKU_ID.length; i++)
                if (SKU_ID[i].equals(skuId)) {
                    sku = i;
                    break;
                }
            if (sku != -1) {
                consume(sku);
                // Saved at once so the credit survives even if the game has not drained it yet.
                savePurchaseState();
                String msg = "Purchase successful.";
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            } else {
                LogUtils.error(this, "Unknown SKU ID: " + skuId);
            }
        } else {
            LogUtils.error(this, "Consume failed: " + result.getMessage());
            String msg = "Purchase interrupted. If money charged, reopen the game.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Packs 1 to 5 set adFree and then fall through to add their hyper count; hyper_199 only adds
     * its 10 hypers.
     */
    private void consume(int sku) {
        switch (sku) {
        case SKU_HYPER_499:
        case SKU_HYPER_999:
        case SKU_HYPER_1999:
        case SKU_HYPER_4999:
        case SKU_HYPER_9999:
            LogUtils.debug(this, "Set AD free.");
            adFree.set(true);
            // Falls through: every pack also adds hypers.
        case SKU_HYPER_199:
	    LogUtils.debug(this, "Added " + SKU_HYPER_COUNT[sku] + " hypers.");
            hyperCount.addAndGet(SKU_HYPER_COUNT[sku]);
            break;
        default:
            break;
        }
    }

    private void readPurchaseState() {
        // Keys are the lower-cased serial followed by #a for the pending hyper count and #b for
        // the ad-free flag; e.g. serial AB12 gives ab12#a.
        String serial = getSerial();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int a = pref.getInt(serial + "#a", 0);
        boolean b = pref.getBoolean(serial + "#b", false);
        LogUtils.debug(this, "readPurchaseState: " + a + ", " + b);
        // Added onto the counter rather than replacing it, and only when positive.
        if (a > 0)
            hyperCount.addAndGet(a);
        if (b)
            adFree.set(true);
    }

    private void savePurchaseState() {
        int a = hyperCount.get();
        boolean b = adFree.get();
        LogUtils.debug(this, "savePurchaseState: " + a + ", " + b);
        String serial = getSerial();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        // A zero count or a false flag removes its key, matching the defaults readPurchaseState
        // uses, so a fully drained state leaves nothing stored.
        if (a > 0)
            editor.putInt(serial + "#a", a);
        else
            editor.remove(serial + "#a");
        if (b)
            editor.putBoolean(serial + "#b", b);
        else
            editor.remove(serial + "#b");
        // commit writes synchronously, and its result is not checked.
        editor.commit();
    }

    private String getSerial() {
        String serial = null;
        // Before Gingerbread no serial is read, and a null serial leaves the keys with no prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            serial = Build.SERIAL;
        return serial == null ? "" : serial.toLowerCase();
    }

    @Override
    public void rating() {
        // Posted so that doRating runs on the Handler's thread rather than the caller's.
        mHandler.sendEmptyMessage(MSG_RATING);
    }

    @Override
    public void moreGames() {
        // DO NOTHING
    }

    @Override
    public void showAd(int which) {
        mHandler.obtainMessage(MSG_SHOW_AD, which, 0).sendToTarget();
    }

    @Override
    public void hideAd(int which) {
        mHandler.obtainMessage(MSG_HIDE_AD, which, 0).sendToTarget();
    }

    @Override
    public void hideAllAds() {
        mHandler.obtainMessage(MSG_HIDE_AD, ALL_ADS, 0).sendToTarget();
    }

    @Override
    public void purchase(int skuId) {
        mHandler.obtainMessage(MSG_PURCHASE, skuId, 0).sendToTarget();
    }

    /**
     * Hands out the live atomics rather than copies, so the caller's changes, such as Jewels
     * draining the count, reach this activity. An unknown type returns null, and a clazz that does
     * not match the object fails only where the caller uses the result.
     */
    @Override
    public <T> T getPurchased(int type, Class<T> clazz) {
        Object result = null;
        switch (type) {
        case TYPE_HYPER_COUNT:
            result = this.hyperCount;
            break;
        case TYPE_AD_FREE:
            result = this.adFree;
            break;
        }
        return (T) result;
    }

    @Override
    public void logEvent(String event) {
        // The string travels as msg.obj and is logged by doLogEvent on the Handler's thread.
        mHandler.obtainMessage(MSG_LOG_EVENT, event).sendToTarget();
    }

}
