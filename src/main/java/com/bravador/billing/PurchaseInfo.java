/*
 * A purchase as the store reported it, with fields named after the Play Billing getters.
 */
package com.bravador.billing;

import java.util.List;

/**
 * Each field holds the value of the Play Billing Purchase getter of the same name. The constructor
 * stores every argument as given, with no checks, so nulls pass through unchanged.
 */
public class PurchaseInfo {

    /**
     * One purchase can cover several product ids. The list reference is stored as passed.
     */
    public final List<String> products;
    public final int quantity;
    /**
     * Holds the Play Billing purchase state constant as a plain int.
     */
    public final int purchaseState;
    public final String orderId;
    public final String purchaseToken;
    public final String originalJson;
    public final String signature;
    /**
     * Milliseconds since the epoch, hence a long, such as 1700000000000.
     */
    public final long purchaseTime;
    public final String developerPayload;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;
    /**
     * Whether the purchase has already been acknowledged to the store.
     */
    public final boolean acknowledged;
    public final boolean autoRenewing;

    public PurchaseInfo(List<String> products, int quantity, int purchaseState, String orderId,
                        String purchaseToken, String originalJson, String signature, long purchaseTime,
                        String developerPayload, String obfuscatedAccountId, String obfuscatedProfileId,
                        boolean acknowledged, boolean autoRenewing) {
        this.products = products;
        this.quantity = quantity;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
    }
}
