/*
 * Connects to the Google Play billing service and wraps its API 3 calls for one-time (inapp)
 * items. startSetup must run first, and its listener must report success before any other call,
 * since those calls use the bound service. A purchase takes two steps. launchPurchaseFlow opens
 * Play's buy screen and keeps the listener. The activity then hands its result to
 * handleActivityResult, which checks the signature and reports once. Inventory queries and
 * consumes run on threads of their own and post their listeners to the main looper.
 */
package com.dalvonix.candys.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** Google Play in-app billing (API 3): binds the billing service and reports its answers on the main thread. */
public class IabHelper {
	/**
	 * Package-private so that IabResult can test for success; codes from the service pass through
	 * unchanged.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, which keeps them apart from the service's codes.
	 */
	private static final int IABHELPER_ERROR = -1000;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final String signatureBase64;
	/**
	 * Background work posts its listeners here, so they run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private ServiceConnection connection;
	private IInAppBillingService service;
	/**
	 * Set by launchPurchaseFlow and cleared by handleActivityResult. Only one purchase is tracked
	 * at a time, so a second launch replaces the first.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Only the application context is kept, so the helper holds no Activity.
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The package is set because Android 5 and later refuse to bind a service from an implicit
		// intent.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Runs on the main thread once the bind completes. The listener then gets
				// isBillingSupported's code, or IABHELPER_ERROR if that call throws.
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, "In-app billing v3 setup.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_ERROR, "Billing service failed.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// If no service answers the intent or the bind fails, the listener is called at once with
		// BILLING_UNAVAILABLE.
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
				|| !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose doesn't unbind a connection that was never bound.
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (connection != null)
			context.unbindService(connection);
		connection = null;
		service = null;
		// With the listener dropped, a purchase result that arrives later makes
		// handleActivityResult return false.
		purchaseListener = null;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) throws RemoteException, IntentSender.SendIntentException {
		if (debugLogging)
			Log.d(TAG, "Buying " + sku);
		// The developer payload is empty. On a failing response the listener hears at once, with
		// no Purchase; otherwise it waits for handleActivityResult.
		Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
		int response = buyIntent.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
			return;
		}
		PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
		this.requestCode = requestCode;
		purchaseListener = listener;
		activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	/** Takes the purchase flow's result; the purchase data must carry a signature made with the app's key. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is read and cleared first, so each flow reports only once: a second result
		// with the same code returns false.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		if (requestCode != this.requestCode || listener == null)
			return false;
		purchaseListener = null;
		// This canceled result stands when the flow didn't return RESULT_OK or returned no data.
		IabResult result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled.");
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// A missing RESPONSE_CODE extra counts as OK, which leaves the decision to the
			// signature check.
			result = new IabResult(data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK), "Purchase failed.");
			// The signature is checked before the JSON is parsed, so unsigned or mismatched data
			// never becomes a Purchase. Bad JSON behind a good signature gives IABHELPER_ERROR.
			if (result.isSuccess() && !verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")))
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			else if (result.isSuccess())
				try {
					purchase = new Purchase(purchaseData);
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_ERROR, "Bad purchase data.");
				}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Lists what the user owns, signed with the app's key. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// getPurchases is a blocking binder call, so it runs on a new thread named IabHelper.
		new Thread(() -> {
			Inventory inventory = new Inventory();
			IabResult result;
			try {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
				result = new IabResult(owned.getInt(RESPONSE_CODE), "Inventory query.");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Entries whose signature fails are skipped without a report. A JSON error ends
				// the query with IABHELPER_ERROR but keeps the entries added before it. For
				// example, with three entries where the second is bad, the inventory holds only
				// the first.
				for (int i = 0; result.isSuccess() && i < data.size(); i++)
					if (verify(data.get(i), signatures.get(i)))
						inventory.addPurchase(new Purchase(data.get(i)));
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_ERROR, "Inventory query failed.");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_ERROR, "Bad purchase data.");
			}
			IabResult report = result;
			handler.post(() -> listener.onQueryInventoryFinished(report, inventory));
		}, TAG).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(() -> {
			IabResult result;
			try {
				int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				result = new IabResult(response, "Consume " + purchase.getSku() + ".");
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_ERROR, "Consume failed.");
			}
			IabResult report = result;
			handler.post(() -> listener.onConsumeFinished(purchase, report));
		}, TAG).start();
	}

	/**
	 * Decodes the Base64 X.509 public key on each call and checks an SHA1withRSA signature over
	 * the UTF-8 bytes of the purchase data. Any exception, such as null data or bad Base64, gives
	 * false.
	 */
	private boolean verify(String purchaseData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
