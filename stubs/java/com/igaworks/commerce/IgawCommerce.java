/*
 * Stand-in for IGAWorks commerce values, which no registry serves.
 */
package com.igaworks.commerce;

public class IgawCommerce {
    public enum Currency { JP_JPY }

    public enum IgawPaymentMethod { MobilePayment }
}
