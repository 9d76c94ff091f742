/*
 * Gathers crash reports from a storage object: files from its Java crash list become
 * FileCrashReport entries with no extra data, and files from its native list become NativeReport
 * entries. hasCrashReports checks the same two lists without building objects, and the delete
 * methods call each report's own remove.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CrashReportFinder {

    private final ReportSender.CrashStorage storage;


    public CrashReportFinder(ReportSender.CrashStorage storage) {
        this.storage = storage;
    }

    public boolean hasCrashReports() {
        File[] reports = storage.getCrashReportFiles();
        File[] nativeReports = storage.getNativeReportFiles();

        // A null array from storage counts as empty, so this is true only when at least one list
        // holds a file.
        return (reports != null && reports.length > 0) || (nativeReports != null && nativeReports.length > 0);
    }

    public List<Report> getCrashReports() {
        Logger.getInstance().log("Checking for crash reports...");

        File[] reportFiles = storage.getCrashReportFiles();
        File[] allNativeFiles = storage.getNativeReportFiles();

        // Java reports come before native ones, each in the order storage returns them.
        List<Report> allReports = new LinkedList<>();

        if (reportFiles != null) {
            for (File reportFile : reportFiles) {
                Logger.getInstance().log("Found crash report " + reportFile.getPath());
                allReports.add(new FileCrashReport(reportFile, Collections.<String, String>emptyMap()));
            }
        }

        if (allNativeFiles != null) {
            for (File nativeFile : allNativeFiles) {
                allReports.add(new NativeReport(nativeFile));
            }
        }

        if (allReports.isEmpty()) {
            Logger.getInstance().log("No reports found.");
        }

        return allReports;
    }

    public void deleteReport(Report report) {
        report.remove();
    }

    public void deleteReports(List<Report> reports) {
        for (Report report : reports) {
            report.remove();
        }
    }
}
