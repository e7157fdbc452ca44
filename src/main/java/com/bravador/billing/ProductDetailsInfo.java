/*
 * A product's store details, with fields named after the Play Billing getters: a one-time product
 * has its one-time offer, a subscription its list of offers.
 */
package com.bravador.billing;

import java.util.List;

/**
 * Each public constructor fills exactly one offer field and leaves the other null, so the kind of
 * product is told by which offer field is set. A one-time product has oneTimePurchaseOfferDetails
 * and a null subscriptionOfferDetails; a subscription has the reverse.
 */
public class ProductDetailsInfo {

    public final String productId;
    public final String name;
    public final String description;
    public final String title;
    /**
     * Set only through the one-time constructor; null for a subscription.
     */
    public final OneTimePurchaseOfferDetailsInfo oneTimePurchaseOfferDetails;
    /**
     * Set only through the subscription constructor; null for a one-time product. The list
     * reference is stored as passed.
     */
    public final List<SubscriptionOfferDetailsInfo> subscriptionOfferDetails;

    public ProductDetailsInfo(String productId, String name, String description, String title,
                              OneTimePurchaseOfferDetailsInfo oneTimePurchaseOfferDetails) {
        // Delegates with a null offer list, which marks the product as one-time.
        this(productId, name, description, title, oneTimePurchaseOfferDetails, null);
    }

    public ProductDetailsInfo(String productId, String name, String description, String title,
                              List<SubscriptionOfferDetailsInfo> subscriptionOfferDetails) {
        // Delegates with a null one-time offer, which marks the product as a subscription.
        this(productId, name, description, title, null, subscriptionOfferDetails);
    }

    /**
     * Private, so callers cannot fill both offer fields at once.
     */
    private ProductDetailsInfo(String productId, String name, String description, String title,
                               OneTimePurchaseOfferDetailsInfo oneTimePurchaseOfferDetails,
                               List<SubscriptionOfferDetailsInfo> subscriptionOfferDetails) {
        this.productId = productId;
        this.name = name;
        this.description = description;
        this.title = title;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    /**
     * The price of a one-time product, held in three forms: display text, amount and currency.
     */
    public static class OneTimePurchaseOfferDetailsInfo {

        public final String formattedPrice;
        /**
         * Millionths of a currency unit: 990000 is a price of 0.99 and 2990000 is 2.99. It is kept
         * in a long so large prices in small units do not overflow an int.
         */
        public final long priceAmountMicros;
        public final String priceCurrencyCode;

        public OneTimePurchaseOfferDetailsInfo(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    /**
     * One purchasable offer of a subscription, with its base plan, its offer and its pricing
     * phases.
     */
    public static class SubscriptionOfferDetailsInfo {

        public final String basePlanId;
        public final String offerId;
        /**
         * The token Play Billing uses to pick this offer when a purchase is launched.
         */
        public final String offerToken;
        public final List<String> offerTags;
        public final PricingPhasesInfo pricingPhases;

        public SubscriptionOfferDetailsInfo(String basePlanId, String offerId, String offerToken,
                                            List<String> offerTags, PricingPhasesInfo pricingPhases) {
            this.basePlanId = basePlanId;
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.offerTags = offerTags;
            this.pricingPhases = pricingPhases;
        }
    }

    public static class PricingPhasesInfo {

        /**
         * Phases stay in the order given, so the first phase is the first one charged. For
         * example, a P1W phase comes before a P1M phase.
         */
        public final List<PricingPhaseInfo> pricingPhaseList;

        public PricingPhasesInfo(List<PricingPhaseInfo> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }
    }

    public static class PricingPhaseInfo {

        public final int billingCycleCount;
        /**
         * An ISO 8601 duration such as P1W for one week or P1M for one month.
         */
        public final String billingPeriod;
        public final String formattedPrice;
        public final long priceAmountMicros;
        public final String priceCurrencyCode;
        /**
         * Holds the Play Billing recurrence mode constant as a plain int.
         */
        public final int recurrenceMode;

        public PricingPhaseInfo(int billingCycleCount, String billingPeriod, String formattedPrice,
                                long priceAmountMicros, String priceCurrencyCode, int recurrenceMode) {
            this.billingCycleCount = billingCycleCount;
            this.billingPeriod = billingPeriod;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.recurrenceMode = recurrenceMode;
        }
    }
}
