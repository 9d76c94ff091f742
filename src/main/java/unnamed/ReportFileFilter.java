/*
 * Shared singleton filename filter that accepts or rejects each name through
 * ReportFileUtils.access$3100 and ignores the parent directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class ReportFileFilter implements FilenameFilter {
    private static final ReportFileFilter INSTANCE = new ReportFileFilter();

    private ReportFileFilter() {
    }

    public static FilenameFilter getInstance() {
        return INSTANCE;
    }

    @Override // java.io.FilenameFilter
    public boolean accept(File file, String str) {
        return ReportFileUtils.access$3100(str);
    }
}
