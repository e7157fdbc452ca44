/*
 * Abstract base for store billing backends. The constructor records whether the app is debuggable,
 * indexes the given product descriptors by product id, and keeps the context and observer for
 * subclasses, which supply the query, purchase, consume-or-acknowledge and account-identifier
 * requests. destroy drops both references, so after it they are null.
 */
package com.bravador.billing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.HashMap;

public abstract class Billing {

    private static final String TAG = Billing.class.getSimpleName();

    protected final boolean debugEnabled;
    protected final HashMap<String, ProductDescriptor> productsDescriptors;
    protected BillingObserver observer;
    protected Context context;

    public Billing(Context context_, ProductDescriptor[] productsDescriptors_, BillingObserver observer_) {
        context = context_;
        // FLAG_DEBUGGABLE is set only in debuggable builds; it is read once here, so debugLog
        // stays silent in release builds.
        debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        productsDescriptors = new HashMap<>(productsDescriptors_.length);

        // Descriptors are keyed by productId, so if two share an id, the later one in the array
        // replaces the earlier one.
        for (ProductDescriptor productDescriptor : productsDescriptors_) {
            productsDescriptors.put(productDescriptor.productId, productDescriptor);
        }
        observer = observer_;
    }

    protected void debugLog(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public void destroy() {
        observer = null;
        context = null;
    }

    /**
     * The default for backends that need no activity result: it reports the result as not handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public abstract boolean isBillingSupported();

    public abstract void queryPurchasesRequest();

    public abstract void purchaseItemRequest(String productId);

    public abstract void consumeOrAcknowledgePurchaseRequest(String purchaseToken, String orderId);

    public abstract void setAccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId);
}
