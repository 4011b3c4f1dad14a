/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service.provider;

public enum AdProvider {
    Default, Facebook, Tuia
}
