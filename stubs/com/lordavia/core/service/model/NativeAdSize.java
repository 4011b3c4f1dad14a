/* Stand-in for the maker's ad SDK (not available here): serves no ad. */
package com.lordavia.core.service.model;

public class NativeAdSize {
    public enum Type { TYPE_GDTUnion, TYPE_FACEBOOK_ALL, TYPE_FACEBOOK_SMALL }

    private final Type type;

    public NativeAdSize(String posId, Type type, int width, int height) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
