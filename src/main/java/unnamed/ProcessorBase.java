/*
 * Abstract reader of ByteReader data that holds the TagSink it reports to; subclasses supply
 * start, seek, process and stop.
 */
package unnamed;

/**
 * Base class for readers that consume input from a {@link ByteReader}.
 */
/* package */ abstract class ProcessorBase {

  protected final TagSink owner;

  protected ProcessorBase(TagSink owner) {
    this.owner = owner;
  }

  public abstract void start();

  public abstract void seek(long offset, boolean timeUs);

  public abstract void process(ByteReader parsableBuffer);

  public abstract void stop();

}
