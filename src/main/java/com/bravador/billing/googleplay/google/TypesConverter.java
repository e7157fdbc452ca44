/*
 * Converts Google Play Billing Library purchase and product-details objects into the app's own
 * PurchaseInfo and ProductDetailsInfo types, copying them field by field. ConvertProductDetails
 * chooses one of two shapes: a product with one-time purchase offer details becomes a one-time
 * product, and any other product is built as a subscription. For a subscription, each offer goes
 * through ConvertSubscriptionOfferDetailsInfo, which calls ConvertPricingPhasesInfo, which in turn
 * calls ConvertPricingPhaseInfo once per phase. Every method is static, keeps no state and returns
 * newly built objects.
 */
package com.bravador.billing.googleplay.google;

import com.android.billingclient.api.ProductDetails;
import com.bravador.billing.ProductDetailsInfo;
import com.bravador.billing.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public class TypesConverter
{
    public static PurchaseInfo ConvertPurchase(com.android.billingclient.api.Purchase purchase) {
        com.android.billingclient.api.AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // Arguments are passed by position, so their order must match the PurchaseInfo
        // constructor; swapping two values of the same type, such as the purchase token and the
        // signature, would still compile.
        return new PurchaseInfo(purchase.getProducts(),
                purchase.getQuantity(),
                purchase.getPurchaseState(),
                purchase.getOrderId(),
                purchase.getPurchaseToken(),
                purchase.getOriginalJson(),
                purchase.getSignature(),
                purchase.getPurchaseTime(),
                purchase.getDeveloperPayload(),
                accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null,
                accountIdentifiers != null ? accountIdentifiers.getObfuscatedProfileId() : null,
                purchase.isAcknowledged(),
                purchase.isAutoRenewing());
    }

    public static ProductDetailsInfo ConvertProductDetails(ProductDetails productDetails) {
        ProductDetailsInfo productDetailsInfo = null;
        // A non-null result marks a one-time product and selects the first branch; the else branch
        // assumes the product is a subscription.
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimePurchaseOfferDetails != null) {
            ProductDetailsInfo.OneTimePurchaseOfferDetailsInfo oneTimePurchaseOfferDetailsInfo = new ProductDetailsInfo.OneTimePurchaseOfferDetailsInfo(
                    oneTimePurchaseOfferDetails.getFormattedPrice(),
                    oneTimePurchaseOfferDetails.getPriceAmountMicros(),
                    oneTimePurchaseOfferDetails.getPriceCurrencyCode()
            );
            productDetailsInfo = new ProductDetailsInfo(
                    productDetails.getProductId(),
                    productDetails.getName(),
                    productDetails.getDescription(),
                    productDetails.getTitle(),
                    oneTimePurchaseOfferDetailsInfo);
        } else {

            // This list is read only when one-time details are absent; if it were null, the size()
            // call below would throw.
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            // The list is presized to the offer count, and the loop keeps the library's offer
            // order.
            List<ProductDetailsInfo.SubscriptionOfferDetailsInfo> subscriptionOfferDetailsInfoList = new ArrayList<>(subscriptionOfferDetailsList.size());
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subscriptionOfferDetailsList) {
                subscriptionOfferDetailsInfoList.add(ConvertSubscriptionOfferDetailsInfo(subscriptionOfferDetails));
            }
            productDetailsInfo = new ProductDetailsInfo(
                    productDetails.getProductId(),
                    productDetails.getName(),
                    productDetails.getDescription(),
                    productDetails.getTitle(),
                    subscriptionOfferDetailsInfoList
            );
        }

        return productDetailsInfo;
    }

    /**
     * Fields are copied unchanged, so prices stay in micros: 990000 micros is 0.99 in the currency
     * code beside it.
     */
    public static ProductDetailsInfo.PricingPhaseInfo ConvertPricingPhaseInfo(ProductDetails.PricingPhase pricingPhase){
        return new ProductDetailsInfo.PricingPhaseInfo(
                pricingPhase.getBillingCycleCount(),
                pricingPhase.getBillingPeriod(),
                pricingPhase.getFormattedPrice(),
                pricingPhase.getPriceAmountMicros(),
                pricingPhase.getPriceCurrencyCode(),
                pricingPhase.getRecurrenceMode()
        );
    }

    public static ProductDetailsInfo.SubscriptionOfferDetailsInfo ConvertSubscriptionOfferDetailsInfo(ProductDetails.SubscriptionOfferDetails offerDetails){
        return new ProductDetailsInfo.SubscriptionOfferDetailsInfo(
                offerDetails.getBasePlanId(),
                offerDetails.getOfferId(),
                offerDetails.getOfferToken(),
                new ArrayList<>(offerDetails.getOfferTags()),
                ConvertPricingPhasesInfo(offerDetails.getPricingPhases())
        );
    }

    public static ProductDetailsInfo.PricingPhasesInfo ConvertPricingPhasesInfo(ProductDetails.PricingPhases pricingPhases){
        // Phases keep the library's order, so a free-trial phase followed by a recurring phase
        // gives a two-element list in that same order.
        List<ProductDetails.PricingPhase> phaseList = pricingPhases.getPricingPhaseList();
        List<ProductDetailsInfo.PricingPhaseInfo> pricingPhasesInfoList = new ArrayList<>(phaseList.size());
        for(ProductDetails.PricingPhase details : phaseList){
            pricingPhasesInfoList.add(ConvertPricingPhaseInfo(details));
        }
        return new ProductDetailsInfo.PricingPhasesInfo(pricingPhasesInfoList);
    }
}
