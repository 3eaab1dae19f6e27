/*
 * Stand-in for the Chartboost ad SDK's callbacks (see Chartboost.java).
 */
package com.chartboost.sdk;

public interface ChartboostDelegate {
    /** The ad at location closed; shown says whether it was displayed. */
    void didCloseAd(String location, boolean shown);
}
