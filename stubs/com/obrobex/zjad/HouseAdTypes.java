// Stand-in for the ad SDK's house-ad type names (the maker's own SDK, not served).
package com.obrobex.zjad;

public final class HouseAdTypes {
    public static final String NATIVE = "house_native";
}
