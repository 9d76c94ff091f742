/*
 * Declares a single accessor that supplies an OrderedEntry.
 */
package unnamed;

public interface HandleSource {
		OrderedEntry getEntry();
}
