/*
 * A plain holder of four values, set by the public constructor and read through getters. Nothing
 * is checked, so any of them may be null.
 */
package ru.pelraro.logic.subscription;

/**
 * A subscription offered for purchase: its store SKU, title, formatted price and period.
 */
public class SubscriptionOption {

    private String sku;
    private String title;
    private String price;
    private SubscriptionPeriod period;

    /**
     * Leaves every field null. Only subclasses and this package can call it, and the fields have
     * no setters.
     */
    protected SubscriptionOption() {
    }

    public SubscriptionOption(String sku, String title, String price, SubscriptionPeriod period) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.period = period;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public SubscriptionPeriod getPeriod() {
        return period;
    }
}
