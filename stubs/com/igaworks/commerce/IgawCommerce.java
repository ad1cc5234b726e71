/*
 * Stand-in for IGAWorks' commerce constants (not rebuilt here).
 */
package com.igaworks.commerce;

public final class IgawCommerce {

    private IgawCommerce() {
    }

    public enum Currency {
        JP_JPY
    }

    public enum IgawPaymentMethod {
        MobilePayment
    }
}
