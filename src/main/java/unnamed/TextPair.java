/*
 * Mutable holder for two strings in the public fields first and second.
 */
package unnamed;

public class TextPair {
    public String first;
    public String second;
}
