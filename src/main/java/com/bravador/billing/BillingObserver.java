/*
 * The observer that Billing keeps for its store backends.
 */
package com.bravador.billing;

public interface BillingObserver {
}
