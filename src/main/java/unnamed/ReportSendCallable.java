/*
 * Carries out a decision on stored crash reports. When shouldSend is false it deletes the report
 * files and reports, cleans up and completes reportsHandled, returning an already finished task;
 * when true it allows data collection and chains a ReportSendContinuation onto the owner's send
 * task on the background executor. shouldSend is unboxed, so a null value throws.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

class ReportSendCallable implements Callable {
    final CrashReportController.SendDecision owner;
    final Boolean shouldSend;

    ReportSendCallable(CrashReportController.SendDecision owner, Boolean shouldSend) {
        this.owner = owner;
        this.shouldSend = shouldSend;
    }

    @Override
    public Object call() {
        List<Report> reports = this.owner.controller.reportStore.loadReports();
        if (!this.shouldSend) {
            Logger.getLogger().log("Reports are being deleted.");
            CrashReportController.access$3500(this.owner.controller.getReportFilesDir());
            this.owner.controller.reportStore.deleteReports(reports);
            this.owner.controller.reportCleaner.cleanAll();
            this.owner.controller.reportsHandled.setResult((Void) null);
            return TaskUtils.forResult((Object) null);
        }
        Logger.getLogger().log("Reports are being sent.");
        boolean dataCollectionToken = this.shouldSend;
        this.owner.controller.dataCollection.setAllowed(dataCollectionToken);
        Executor executor = this.owner.controller.backgroundWorker.getExecutor();
        return this.owner.reportSendTask.onSuccessTask(executor, new ReportSendContinuation(this, reports, dataCollectionToken, executor));
    }
}
