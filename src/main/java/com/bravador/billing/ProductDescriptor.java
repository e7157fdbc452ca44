/*
 * A product that the store backends sell, known by its product id.
 */
package com.bravador.billing;

public class ProductDescriptor {

    public final String productId;

    public ProductDescriptor(String productId) {
        this.productId = productId;
    }
}
