package unnamed;

/**
 * Posted on EventBus before an export is retried in fast mode: the editor gives up its player, so
 * the decoders it holds are free for the export.
 */
public class ReleasePlayerEvent {
}
