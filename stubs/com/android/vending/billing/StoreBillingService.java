// Stand-in for the store's side of in-app billing: no purchase can be made here, so it answers
// every buy request unpaid (BILLING_UNAVAILABLE).
package com.android.vending.billing;

import android.os.Bundle;

public class StoreBillingService extends IInAppBillingService.Stub {
    public static final int BILLING_UNAVAILABLE = 3;

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return result;
    }
}
