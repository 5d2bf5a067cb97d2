// Stand-in for Firebase JobDispatcher (the library is not served by Maven Central): builds jobs and passes them to
// its driver. a(Job) is the name the code uses for scheduling; it answers JobScheduler's result code.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int a(Job job) {
        return driver.schedule(job);
    }

    /**
     * Always answers 0, whatever the driver did, where the library passes on the driver's result.
     */
    public int cancel(String tag) {
        driver.cancel(tag);
        return 0;
    }
}
