/*
 * FilenameFilter holding a prefix given to forPrefix. It passes that prefix and each file name to
 * FileNameMatcher, which decides acceptance.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFileNameFilter implements FilenameFilter {
    private final String prefix;

    private PrefixFileNameFilter(String str) {
        this.prefix = str;
    }

    public static FilenameFilter forPrefix(String str) {
        return new PrefixFileNameFilter(str);
    }

    @Override
    public boolean accept(File file, String str) {
        return FileNameMatcher.access$1500(this.prefix, str);
    }
}
