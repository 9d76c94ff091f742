/*
 * Exposes a report directory through the Report interface. Its name is the directory name, its
 * files are the directory listing, its type is NATIVE, and it offers no user id, minidump or
 * metadata.
 */
package unnamed;

import java.io.File;
import java.util.Map;

public class NativeReport implements Report {
    private final File reportDirectory;

    public NativeReport(File file) {
        this.reportDirectory = file;
    }

    @Override // unnamed.Report
    public String getFileName() {
        return this.reportDirectory.getName();
    }

    @Override // unnamed.Report
    public File[] getReportFiles() {
        return this.reportDirectory.listFiles();
    }

    @Override // unnamed.Report
    public ReportType getType() {
        return ReportType.NATIVE;
    }

    @Override // unnamed.Report
    public String getUserId() {
        return null;
    }

    @Override // unnamed.Report
    public File getMinidumpFile() {
        return null;
    }

    @Override // unnamed.Report
    public Map<String, String> getMetadata() {
        return null;
    }

    @Override // unnamed.Report
    public void remove() {
        // Files are deleted one by one first, because File.delete cannot remove a directory that
        // still has entries. Each deletion is logged at debug level.
        for (File file : getReportFiles()) {
            Logger logger = Logger.getInstance();
            logger.debug("Removing native report file at " + file.getPath());
            file.delete();
        }
        Logger logger2 = Logger.getInstance();
        logger2.debug("Removing native report directory at " + this.reportDirectory);
        this.reportDirectory.delete();
    }
}
