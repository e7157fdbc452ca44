/*
 * The billing library's example, run by the launcher's billing action: TypesConverter on a
 * purchase and on a one-time and a subscription product read from Play Billing JSON, then a
 * Billing index of descriptors in which a later descriptor with the same id replaces the earlier.
 */
package com.bravador.billing;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bravador.billing.googleplay.google.TypesConverter;

import java.lang.reflect.Constructor;

public final class BillingExample {

    public static final String PURCHASE = "{\"orderId\":\"GPA.1234\",\"packageName\":\"com.bravador.dinhunter\","
            + "\"productIds\":[\"weapons_pack\"],\"purchaseTime\":1700000000000,\"purchaseState\":0,"
            + "\"purchaseToken\":\"token-1\",\"quantity\":2,\"acknowledged\":true,\"autoRenewing\":false,"
            + "\"obfuscatedAccountId\":\"account-7\",\"obfuscatedProfileId\":\"profile-9\"}";
    public static final String ONE_TIME = "{\"productId\":\"weapons_pack\",\"type\":\"inapp\",\"title\":\"Weapons (DinHunter)\","
            + "\"name\":\"Weapons\",\"description\":\"All weapons\",\"oneTimePurchaseOfferDetails\":"
            + "{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}";
    public static final String SUBSCRIPTION = "{\"productId\":\"hunter_club\",\"type\":\"subs\",\"title\":\"Club (DinHunter)\","
            + "\"name\":\"Club\",\"description\":\"Monthly club\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\","
            + "\"offerId\":\"trial\",\"offerIdToken\":\"offer-token\",\"offerTags\":[\"intro\"],\"pricingPhases\":["
            + "{\"billingPeriod\":\"P1W\",\"formattedPrice\":\"Free\",\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\","
            + "\"billingCycleCount\":1,\"recurrenceMode\":2},"
            + "{\"billingPeriod\":\"P1M\",\"formattedPrice\":\"$2.99\",\"priceAmountMicros\":2990000,\"priceCurrencyCode\":\"USD\","
            + "\"billingCycleCount\":0,\"recurrenceMode\":1}]}]}";

    /** Play Billing makes ProductDetails from its JSON through a package-private constructor. */
    public static ProductDetails productDetails(String json) throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    public static void run(Context context) {
        try {
            PurchaseInfo purchase = TypesConverter.ConvertPurchase(new Purchase(PURCHASE, "signature"));
            System.out.println("purchase: " + purchase.products + " x" + purchase.quantity + ", order " + purchase.orderId
                    + ", token " + purchase.purchaseToken + ", account " + purchase.obfuscatedAccountId
                    + ", acknowledged " + purchase.acknowledged);
            ProductDetailsInfo oneTime = TypesConverter.ConvertProductDetails(productDetails(ONE_TIME));
            System.out.println("one-time: " + oneTime.productId + " " + oneTime.oneTimePurchaseOfferDetails.formattedPrice
                    + " (" + oneTime.oneTimePurchaseOfferDetails.priceAmountMicros + " micros)");
            ProductDetailsInfo subscription = TypesConverter.ConvertProductDetails(productDetails(SUBSCRIPTION));
            for (ProductDetailsInfo.SubscriptionOfferDetailsInfo offer : subscription.subscriptionOfferDetails) {
                StringBuilder line = new StringBuilder("subscription: " + subscription.productId + " offer "
                        + offer.basePlanId + "/" + offer.offerId + " " + offer.offerTags + ":");
                for (ProductDetailsInfo.PricingPhaseInfo phase : offer.pricingPhases.pricingPhaseList) {
                    line.append(' ').append(phase.billingPeriod).append(' ').append(phase.formattedPrice);
                }
                System.out.println(line);
            }
        } catch (Exception e) {
            System.out.println("billing example failed: " + e);
            return;
        }
        Billing billing = new Billing(context, new ProductDescriptor[] {
                new ProductDescriptor("weapons_pack"), new ProductDescriptor("hunter_club"),
                new ProductDescriptor("weapons_pack")}, new BillingObserver() { }) {
            @Override public boolean isBillingSupported() { return false; }
            @Override public void queryPurchasesRequest() { }
            @Override public void purchaseItemRequest(String productId) { }
            @Override public void consumeOrAcknowledgePurchaseRequest(String purchaseToken, String orderId) { }
            @Override public void setAccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) { }
            @Override public String toString() { return productsDescriptors.keySet().toString(); }
        };
        System.out.println("billing descriptors: " + billing + ", observer kept: " + (billing.observer != null));
        billing.destroy();
        System.out.println("after destroy: observer " + billing.observer + ", context " + billing.context);
    }
}
