/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

/** The screens' popup-ad listener: a failure reaches the screen's own onAdFailed. */
public abstract class AdListener implements PopupAdListener {
    @Override
    public void onFailed(String message) {
        onAdFailed(message);
    }

    public void onAdLoaded() {
    }

    public void onAdFailed(String message) {
    }

    public void onAdClick() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdOpenFinished() {
    }
}
