/*
 * Stand-in for the Adjust SDK's AdjustEvent (not rebuilt here): an event token with its revenue.
 */
package com.adjust.sdk;

public class AdjustEvent {

    final String eventToken;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent(" + eventToken + ", " + revenue + ", " + currency + ")";
    }
}
