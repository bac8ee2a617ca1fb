/*
 * Trial variant of the theme picker that adds in-app purchases through the Google Play billing
 * service. onCreate binds the billing service and keeps a per-install developer payload in
 * preferences. buy_theme, called from the parent's buy button, remembers that button and starts a
 * purchase for the SKU. A successful purchase, or a report that the item is already owned, sets
 * the matching bought flag and hides the button, so the parent no longer treats the theme as
 * unavailable.
 */
package ru.bravovio.digital.monthcalendarwidget;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialSelectWidgetThemeActivity extends SelectWidgetThemeActivity {

    /**
     * Null until the connection callback runs and again after a disconnect; startPurchase uses it
     * directly.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * Fresh UUID used only on the first run, when no "dev_key" is stored yet.
     */
    private String _developerKey = UUID.randomUUID().toString();
    /**
     * Maps a SKU to the parent's preference key for that theme: "new_theme" to BUY_NEW_THEME and
     * "dark_theme" to BUY_DARK_THEME.
     */
    private HashMap<String, String> _sku_map = new HashMap<String, String>();
    /**
     * Buy button remembered from buy_theme, so registerKey can hide it once the theme is owned.
     */
    private View _v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _sku_map.clear();
        _sku_map.put("new_theme", BUY_NEW_THEME);
        _sku_map.put("dark_theme", BUY_DARK_THEME);

        bindService(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                mServiceConn, Context.BIND_AUTO_CREATE);

        SharedPreferences preferencesData = PreferenceManager.getDefaultSharedPreferences(this);
        // "-1" marks an absent key. The first run stores the new UUID and later runs reuse the
        // stored one, so the payload stays the same across launches.
        if (preferencesData.getString("dev_key", "-1").equals("-1")) {
            preferencesData.edit().putString("dev_key", _developerKey).apply();
        } else
            _developerKey = preferencesData.getString("dev_key", _developerKey);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code passed to startIntentSenderForResult in startPurchase.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only a RESULT_OK return is parsed; the purchase JSON's "productId" decides which
            // flag is set.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    registerKey(sku);
                    OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy[" + sku + "]", "Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while connected; mService is still null if the connection never completed.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    private void registerKey(String sku_id) {
        SharedPreferences preferencesData = PreferenceManager.getDefaultSharedPreferences(this);
        // An unknown SKU sets no flag, but the remembered button is still hidden below.
        if (_sku_map.containsKey(sku_id))
            preferencesData.edit().putBoolean(_sku_map.get(sku_id), true).apply();
        if (_v != null) {
            _v.setVisibility(View.GONE);
            _v = null;
        }
    }

    @Override
    protected void buy_theme(String sku_id, View v) {
        // The button is remembered before the purchase starts, because the result arrives later in
        // onActivityResult.
        _v = v;


        OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy", "Open Buy Theme Dialog");
        startPurchase(sku_id);
    }

    protected void startPurchase(String sku_id) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    sku_id, "inapp", _developerKey);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // A response of 0 launches the Play purchase screen; any other response is handled
            // without leaving the activity.
            if (response == 0) {

                OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy[" + sku_id + "]", "Pending");

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The result comes back to onActivityResult under request code 1001.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } else if (response == 7) {
                // Item already owned: restore the purchase
                OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy", "Re-activate");
                registerKey(sku_id);
            } else {
                // Any other response is logged with its number, and the user sees a toast.
                OverrideSettings.sendEvent(getApplication(), "Commerce", "Buy[" + sku_id + "]", "Problem[" + response + "]");
                Toast.makeText(this, "Some problems to buy. Try again later.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception exc) {

        }
    }

}
