/*
 * Callback interface with one method, buyOrSale, which takes no arguments and returns nothing.
 */
package com.brimefen.portal.lty.intf;

public interface BuyOrSaleListener {
    void buyOrSale();
}
