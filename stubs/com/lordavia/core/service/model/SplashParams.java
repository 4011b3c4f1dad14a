/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service.model;

public class SplashParams {
    public SplashParams(String skipText, String extra) {
    }
}
