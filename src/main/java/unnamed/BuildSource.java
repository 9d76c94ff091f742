/*
 * Enumerates four build sources, each with an int code that toString returns as text.
 */
package unnamed;

public enum BuildSource {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    TEST_DISTRIBUTION(3),
    APP_STORE(4);
    
    private final int code;

    BuildSource(int i) {
        this.code = i;
    }

    public int getCode() {
        return this.code;
    }

    @Override // java.lang.Enum
    public String toString() {
        return Integer.toString(this.code);
    }

    public static BuildSource fromString(String str) {
        // Returns APP_STORE for any non-null string, whatever its content, and DEVELOPER for null.
        return str != null ? APP_STORE : DEVELOPER;
    }
}
