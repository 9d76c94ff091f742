/*
 * Declares read-only cache limits and an abstract Builder for them, and builds one shared DEFAULT
 * instance at class load through CacheConfigImpl.Builder.
 */
package unnamed;

/**
 * Cache configuration data.
 * 
 */
abstract class CacheConfig {

  abstract long getMaxSizeBytes();

  abstract int getMaxEntryCount();

  abstract int getMaxRows();

  abstract long getMaxAgeMillis();

  abstract int getBufferSize();

  static final CacheConfig DEFAULT;

  static {
    Builder builder = new CacheConfigImpl.Builder();
    builder.setMaxSizeBytes(10 * 1024 * 1024);
    builder.setMaxEntryCount(200);
    builder.setMaxRows(10000);
    // The product 604,800,000 ms (one week) is computed in int arithmetic and still fits below
    // Integer.MAX_VALUE before widening to long.
    builder.setMaxAgeMillis(7 * 24 * 3600 * 1000);
    // 80 × 1024 gives 81,920.
    builder.setBufferSize(80 * 1024);
    DEFAULT = builder.build();
  }

  abstract static class Builder {

    abstract Builder setMaxSizeBytes(long value);

    abstract Builder setMaxEntryCount(int value);

    abstract Builder setMaxRows(int value);

    abstract Builder setMaxAgeMillis(long value);

    abstract Builder setBufferSize(int value);

    abstract CacheConfig build();
  }
}
