/*
 * Extends the widget settings screen with in-app purchases through the Play billing service.
 * onCreate starts an asynchronous bind to that service, and the connection callback fills
 * mService. onCreate also loads, or creates and stores, a per-install key that is sent as the
 * purchase payload. doBuy takes the user through two dialogs to pick a product, startPurchase asks
 * the service for a buy intent and launches it with request code 1001, and onActivityResult reads
 * the returned purchase. Ownership is kept as the has_app_key flag in default shared preferences,
 * which onResume reads to decide whether to show the buy button.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialWidgetPreferenceActivity extends WidgetPreferenceActivity {
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; onDestroy checks it
     * before unbinding.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mService = IInAppBillingService.Stub.asInterface(iBinder);
        }
    };
    /**
     * A fresh random value for each instance; onCreate replaces it with the stored value when one
     * exists, so the payload stays the same across launches.
     */
    private String _developerKey = UUID.randomUUID().toString();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds explicitly to the Play Store package. Binding is asynchronous, so mService is
        // still unset when onCreate returns.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        SharedPreferences sd = PreferenceManager.getDefaultSharedPreferences(this);
        // "-1" marks a missing key: the first launch stores this instance's random value, and
        // later launches read back the saved one.
        if (sd.getString("dev_key", "-1").equals("-1")) {
            sd.edit().putString("dev_key", _developerKey).apply();
        } else {
            this._developerKey = sd.getString("dev_key", this._developerKey);
        }
    }

    protected void onResume() {
        super.onResume();

        SharedPreferences sd = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so a fresh install sees the button; this only ever shows it,
        // and purchase or restore hides it.
        boolean hasAppKey = sd.getBoolean("has_app_key", false);
        if (!hasAppKey) {
            findViewById(R.id.buy_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code startPurchase passes, so only results of that purchase flow are
        // handled here.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // On RESULT_OK the productId from the purchase JSON goes into the success event and
            // the key flag is set; malformed JSON leaves the flag unset and only prints the trace.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    registerKey(sku);
                    findViewById(R.id.buy_button).setVisibility(View.INVISIBLE);
                    OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy[" + sku + "]", "Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the ownership flag that onResume reads; the product id passed in does not affect what
     * is stored.
     */
    private void registerKey(final String sku) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("has_app_key", true).apply();
    }

    public void onDestroy() {
        super.onDestroy();
        // mService is non-null only while connected, so the unbind is skipped otherwise.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void doBuy(View view) {
        // The base method is an empty hook, so this only keeps the call chain.
        super.doBuy(view);
        OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy", "Open Dialog");
        // The two arrays are parallel: the row picked in the list dialog selects the product id at
        // the same index, e.g. the fifth row maps to full_key.
        final String[] keys_sku = {"donate_1", "donate_3", "donate_8", "donate_21", "full_key"};
        final String[] desc_sku = {getResources().getString(R.string.donate_1_desc), getResources().getString(R.string.donate_3_desc),
                getResources().getString(R.string.donate_8_desc), getResources().getString(R.string.donate_21_desc),
                getResources().getString(R.string.full_version_desc)};
        String donate_desc = getResources().getString(R.string.donate_desc);
        // The first dialog only shows the explanation text; only its OK button opens the product
        // list.
        new AlertDialog.Builder(this)
                .setMessage(donate_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AlertDialog.Builder(TrialWidgetPreferenceActivity.this)
                                .setIcon(R.drawable.money_box)
                                .setTitle(R.string.donate_title)
                                .setItems(desc_sku, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String sku = keys_sku[which];
                                        startPurchase(sku);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    // Cancel just closes the list without starting a purchase.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                    }
                })
                .create().show();
    }

    protected void startPurchase(String sku) {
        try {
            // Billing API version 3, product type inapp, with the stored per-install key as the
            // developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", _developerKey);
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            // 0 means a buy intent was returned; its pending intent opens the Play purchase
            // screen, whose result comes back to onActivityResult under request code 1001.
            if (responseCode == 0) {
                OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy[" + sku + "]", "Pending");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                int requestCode = 1001;
                int flagsMask = Integer.valueOf(0);
                int flagValues = Integer.valueOf(0);
                int extraFlags = Integer.valueOf(0);
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        requestCode, new Intent(), flagsMask, flagValues, extraFlags);
            } else if (responseCode == 7) {
                // Item already owned: restore access
                OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy", "Re-activate");
                // The already-owned case sets the same ownership flag and hides the button at
                // once, without going through onActivityResult.
                registerKey("owned");
                findViewById(R.id.buy_button).setVisibility(View.INVISIBLE);
            } else {
                // Any other response code is logged with its value and reported to the user in a
                // toast.
                OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy[" + sku + "]", "Problem[" + responseCode + "]");
                Toast.makeText(this, "Some problems to buy. Try again later.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

        }
    }
}
