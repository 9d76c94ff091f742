/*
 * Holds a numeric code and its text; translate ignores both and passes its argument to the
 * resolver given at construction.
 */
package unnamed;

public class LocalizedString {
    private String text;
    private int code;
    private TextResolver resolver;

    LocalizedString(int c, String t, TextResolver r) {
        code = c;
        text = t;
        resolver = r;
    }

    public String getText() {
        return text;
    }

    public int getCode() {
        return code;
    }

    public String translate(String text) {
        return resolver.resolve(text);
    }
}
