package unnamed;

/**
 * The same log calls under the name some files use.
 */
public class Logger extends Logger2 {
}
