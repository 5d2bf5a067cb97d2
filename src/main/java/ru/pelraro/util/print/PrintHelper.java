/*
 * print() can run long after construction: it checks that the activity still exists and is not
 * finishing before asking it for the print service.
 */
package ru.pelraro.util.print;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;

import java.lang.ref.WeakReference;

/**
 * A laid-out document waiting to be handed to the system print service, which saves or prints it
 * under a job name. Holds the activity weakly.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintHelper {

    /**
     * A weak hold lets a finished activity be collected even while this helper is kept, for
     * example by a loader.
     */
    private final WeakReference<Activity> activityRef;
    private final PrintDocumentAdapter adapter;

    public PrintHelper(Activity activity, PrintDocumentAdapter adapter) {
        this.activityRef = new WeakReference<>(activity);
        this.adapter = adapter;
    }

    /**
     * @return false when the activity is gone or has no print service
     */
    public boolean print(String jobName) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            return false;
        }
        // Returns true once the job is handed over; what the user then does in the print dialog is
        // not reported.
        printManager.print(jobName, adapter, null);
        return true;
    }
}
