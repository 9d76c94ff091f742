/*
 * Holds a source, target and flag in public final fields, with the constructor's key argument
 * stored as the timestamp.
 */
package unnamed;

public class CacheEntry implements Cacheable {

  public final Source source;

  public final Target target;

  public final Flag metadata;

  public final long timestamp;


  public CacheEntry(long key, Source source, Target target, Flag metadata, int group, int offset) {
    this.timestamp = key;
    this.source = source;
    this.target = target;
    this.metadata = metadata;
  }
}
