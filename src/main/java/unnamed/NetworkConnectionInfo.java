/*
 * An immutable value that pairs a network type with a mobile subtype, both of which may be null.
 * The nested Builder collects the two values and build() creates a new instance each time. equals
 * and hashCode both compare the same two fields and treat null fields as equal to each other, so
 * equal objects get equal hash codes.
 */
package unnamed;

/**
 * 描述手机网络的连接情况
 * <p>
 * 使用方法:
 * <p>
 * .setNetworkType()...是用来描述手机网络的连接情况，具体一点就是移动网络还是wifi以及移动网络的连接情况
 * .setMobileSubtype()...是用来描述移动网的详细连接情况
 */
final class NetworkConnectionInfo extends zt {

    private final zt.NetworkType networkType;
    private final zt.MobileSubtype mobileSubtype;

    NetworkConnectionInfo(zt.NetworkType networkType,
                          zt.MobileSubtype mobileSubtype) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    @Override
    public zt.MobileSubtype getMobileSubtype() {
        return mobileSubtype;
    }

    @Override
    public zt.NetworkType getNetworkType() {
        return networkType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof zt) {
            zt that = (zt) o;
            // Each field is compared with null treated as a value of its own, so two null subtypes
            // match, while null and a non-null subtype do not.
            return (this.networkType == null ?
                    ((NetworkConnectionInfo) that).networkType == null : this.networkType.equals(((NetworkConnectionInfo) that).networkType)) &&
                    (this.mobileSubtype == null ?
                            ((NetworkConnectionInfo) that).mobileSubtype == null : this.mobileSubtype.equals(((NetworkConnectionInfo) that).mobileSubtype));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1. For each field it multiplies by 1000003 and then XORs in that
        // field's hash, with 0 used for a null field; int overflow simply wraps around.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (networkType == null) ? 0 : networkType.hashCode();
        h$ *= 1000003;
        h$ ^= (mobileSubtype == null) ? 0 : mobileSubtype.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "NetworkConnectionInfo{"
                + "networkType=" + networkType + ", "
                + "mobileSubtype=" + mobileSubtype
                + "}";
    }

    static final class Builder extends unnamed.Builder {
        /**
         * Fields left unset stay null, and build() passes them on without complaint.
         */
        private zt.NetworkType networkType;
        private zt.MobileSubtype mobileSubtype;

        @Override
        public unnamed.Builder setNetworkType(zt.NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        @Override
        public unnamed.Builder setMobileSubtype(zt.MobileSubtype mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        @Override
        public zt build() {
            return new
                    NetworkConnectionInfo(
                    this.networkType,
                    this.mobileSubtype);
        }
    }
}
