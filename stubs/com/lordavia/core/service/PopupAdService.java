/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service;

import android.view.ViewGroup;

public interface PopupAdService {
    void show(ViewGroup adViewContainer, PopupAdListener listener);
}
