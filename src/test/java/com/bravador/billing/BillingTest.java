/*
 * Robolectric tests check that TypesConverter carries a Play Billing purchase and product details
 * into PurchaseInfo and ProductDetailsInfo value by value, one-time and subscription alike. They
 * also check that Billing keeps one descriptor per product id, the last one given, and drops its
 * context on destroy. The JSON and product fixtures come from BillingExample.
 */
package com.bravador.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.android.billingclient.api.Purchase;
import com.bravador.billing.googleplay.google.TypesConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void purchaseKeepsEveryValueInPlace() throws Exception {
        // The Play Billing Purchase constructor parses the JSON and can throw JSONException, which
        // is why the test declares throws Exception.
        PurchaseInfo purchase = TypesConverter.ConvertPurchase(new Purchase(BillingExample.PURCHASE, "sig"));
        assertEquals(List.of("weapons_pack"), purchase.products);
        assertEquals(2, purchase.quantity);
        assertEquals("GPA.1234", purchase.orderId);
        assertEquals("token-1", purchase.purchaseToken);
        assertEquals("sig", purchase.signature);
        // Milliseconds, so the value must pass through as a long without truncation.
        assertEquals(1700000000000L, purchase.purchaseTime);
        assertEquals("account-7", purchase.obfuscatedAccountId);
        assertEquals("profile-9", purchase.obfuscatedProfileId);
        assertEquals(true, purchase.acknowledged);
        assertEquals(false, purchase.autoRenewing);
    }

    @Test
    public void oneTimeProductHasItsOfferAndNoSubscription() throws Exception {
        ProductDetailsInfo product = TypesConverter.ConvertProductDetails(BillingExample.productDetails(BillingExample.ONE_TIME));
        assertEquals("weapons_pack", product.productId);
        // 990000 micros is a price of 0.99. A one-time product must leave the subscription list
        // null.
        assertEquals(990000, product.oneTimePurchaseOfferDetails.priceAmountMicros);
        assertNull(product.subscriptionOfferDetails);
    }

    @Test
    public void subscriptionKeepsItsPhasesInOrder() throws Exception {
        ProductDetailsInfo product = TypesConverter.ConvertProductDetails(BillingExample.productDetails(BillingExample.SUBSCRIPTION));
        assertNull(product.oneTimePurchaseOfferDetails);
        ProductDetailsInfo.SubscriptionOfferDetailsInfo offer = product.subscriptionOfferDetails.get(0);
        assertEquals("offer-token", offer.offerToken);
        List<ProductDetailsInfo.PricingPhaseInfo> phases = offer.pricingPhases.pricingPhaseList;
        // Phase order must survive conversion: the weekly phase is first and the monthly phase
        // second, and the second costs 2990000 micros, which is 2.99.
        assertEquals("P1W", phases.get(0).billingPeriod);
        assertEquals("P1M", phases.get(1).billingPeriod);
        assertEquals(2990000, phases.get(1).priceAmountMicros);
    }

    @Test
    public void aLaterDescriptorWithTheSameIdReplacesTheEarlier() {
        ProductDescriptor later = new ProductDescriptor("a");
        // The store-facing requests are overridden as no-ops, so only the descriptor map and
        // destroy are exercised.
        Billing billing = new Billing(RuntimeEnvironment.getApplication(),
                new ProductDescriptor[] {new ProductDescriptor("a"), new ProductDescriptor("b"), later}, null) {
            @Override public boolean isBillingSupported() { return false; }
            @Override public void queryPurchasesRequest() { }
            @Override public void purchaseItemRequest(String productId) { }
            @Override public void consumeOrAcknowledgePurchaseRequest(String purchaseToken, String orderId) { }
            @Override public void setAccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) { }
        };
        assertEquals(2, billing.productsDescriptors.size());
        assertSame(later, billing.productsDescriptors.get("a"));
        billing.destroy();
        // After destroy, the context must be released.
        assertNull(billing.context);
    }
}
