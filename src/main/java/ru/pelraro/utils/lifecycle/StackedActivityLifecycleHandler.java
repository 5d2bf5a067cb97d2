/*
 * Tracks every activity by task in a stack of entries, and uses their phases to find app-wide
 * foreground and background transitions and the single activity in the foreground. Each lifecycle
 * callback finds or creates the activity's task stack and updates the entry's phase. It then
 * either compares isAllInBackground before and after the change to notify ForegroundListeners, or
 * calls updateForegroundState to notify ForegroundAware activities. A per-activity token is
 * written into the saved instance state and read back on creation, so a recreated instance
 * reattaches to its old entry and stack position instead of being pushed as new. The task map,
 * current task and foreground reference are plain fields with no locking of their own.
 */
package ru.pelraro.utils.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Tracks activities per task, keeping a token for each activity in its saved instance state.
 */
@LogConfig(logLevel = Level.D, logTag = "LifecycleHandler")
public class StackedActivityLifecycleHandler implements LifecycleHandler {
    private static final Log log = Log.getLog(StackedActivityLifecycleHandler.class);

    /**
     * Base for the token counter; ActivityEntry.toString also subtracts it, so logged tokens read
     * as a creation sequence starting at 0.
     */
    private final long startTimeMillis = System.currentTimeMillis();
    /**
     * Copy-on-write list: the notify loops iterate over a snapshot, so a listener may add or
     * remove listeners from inside its callback.
     */
    private final CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Incremented once per new entry, so tokens are unique and increasing within this handler
     * instance.
     */
    private long tokenCounter = startTimeMillis;
    /**
     * Keyed by Activity.getTaskId(); a task is removed once its last entry is really destroyed.
     */
    private Map<Integer, TaskStack> taskStacks = new HashMap<>();
    /**
     * The activity last announced through onEnterForeground; null when there is none. Its referent
     * may be collected, and updateForegroundState treats that as leaving.
     */
    @Nullable
    private WeakReference<Activity> foregroundActivity;
    /**
     * Task of the most recently resumed activity; create and start set it only while it is null,
     * and it is cleared when that task empties.
     */
    @Nullable
    private TaskStack currentTask = null;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle(activity, "created");
        // On creation the task stack matches a token from the restored bundle to an existing
        // entry; otherwise it pushes a new entry on top.
        TaskStack task = getOrCreateTask(activity.getTaskId());
        if (currentTask == null) {
            currentTask = task;
        }
        task.onCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logLifecycle(activity, "started");
        // Sampling before and after the phase change makes onForeground fire only on the
        // transition. For example, the first activity starting moves its entry from CREATED to
        // STARTED and flips isAllInBackground from true to false.
        boolean isAllInBackgroundOld = isAllInBackground();
        TaskStack task = getOrCreateTask(activity.getTaskId());
        if (currentTask == null) {
            currentTask = task;
        }
        task.onStarted(activity);
        if (isAllInBackgroundOld && !isAllInBackground()) {
            notifyForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle(activity, "resumed");
        // Resuming always makes the activity's task current, so switching tasks moves foreground
        // tracking to the new task.
        currentTask = getOrCreateTask(activity.getTaskId());
        currentTask.onResumed(activity);
        updateForegroundState();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle(activity, "paused");
        TaskStack task = getOrCreateTask(activity.getTaskId());
        task.onPaused(activity);
        updateForegroundState();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycle(activity, "stopped");
        // Finds the task by searching entries rather than by task id, and ignores activities that
        // were never recorded.
        TaskStack task = findTask(activity);
        if (task != null) {
            // A stop during a configuration change leaves the entry in RECREATING, which is not
            // CREATED, so the app is not reported as going to the background while the activity is
            // rebuilt.
            boolean isAllInBackgroundOld = isAllInBackground();
            task.onStopped(activity);
            if (!isAllInBackgroundOld && isAllInBackground()) {
                notifyBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logLifecycle(activity, "saved state");
        TaskStack task = getOrCreateTask(activity.getTaskId());
        task.saveToken(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle(activity, "destroyed");
        TaskStack task = findTask(activity);
        if (task != null) {
            task.onDestroyed(activity);
            updateForegroundState();
            // Entries survive a configuration-change destroy, so the task is dropped only once a
            // finished activity leaves it with no entries.
            if (task.isEmpty()) {
                removeTask(task);
                if (currentTask == task) {
                    currentTask = null;
                }
            }
        }
    }

    @Override
    public boolean isAllInBackground() {
        // True only when every entry of every task is in CREATED, meaning stopped and not being
        // recreated; with no tasks tracked the result is true.
        for (TaskStack task : taskStacks.values()) {
            if (!task.isAllCreated()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T> T applyToActivity(ActivityFunction<T> action) {
        // Passes the field itself, so the function receives null when no activity is in the
        // foreground, or a reference that may already be cleared.
        return action.apply(foregroundActivity);
    }

    @Override
    public boolean isTopActivity(Activity activity) {
        // True only for the head entry of the current task, and only while it is RESUMED.
        return currentTask != null && currentTask.isTopResumed(activity);
    }

    @Override
    public boolean isResumed(Activity activity) {
        // Looks up the entry by identity within the activity's own task; the result is false when
        // the activity has no entry.
        ActivityEntry entry = getOrCreateTask(activity.getTaskId()).findEntry(activity);
        return entry != null && entry.getPhase() == LifecyclePhase.RESUMED;
    }

    /**
     * Runs two steps in order. First it drops the recorded foreground activity, calling
     * onLeaveForeground, if that activity was collected, no task is current, or it is no longer
     * the resumed head of the current task. Then it announces the current task's head if it is
     * resumed and not already recorded. For example, pausing A sets its entry to STARTED, so A
     * leaves; when B later resumes on top, B enters.
     */
    private void updateForegroundState() {
        if (foregroundActivity != null) {
            Activity prevForegroundActivity = foregroundActivity.get();
            if (prevForegroundActivity == null || currentTask == null || !currentTask.isTopResumed(prevForegroundActivity)) {
                // prevForegroundActivity may be null here; notifyLeavingForeground then does
                // nothing because null fails instanceof.
                notifyLeavingForeground(prevForegroundActivity);
                foregroundActivity = null;
            }
        }
        if (currentTask != null) {
            Activity topActivity = currentTask.getTopActivity();
            if ((foregroundActivity == null || foregroundActivity.get() != topActivity) && topActivity != null && currentTask.isTopResumed(topActivity)) {
                notifyEnteringForeground(topActivity);
                foregroundActivity = new WeakReference<>(topActivity);
            }
        }
    }

    private TaskStack getOrCreateTask(int taskId) {
        TaskStack stack = taskStacks.get(taskId);
        if (stack == null) {
            stack = new TaskStack(taskId);
            taskStacks.put(taskId, stack);
        }
        return stack;
    }

    @Nullable
    private TaskStack findTask(Activity activity) {
        for (TaskStack task : taskStacks.values()) {
            if (task.findEntry(activity) != null) {
                return task;
            }
        }
        return null;
    }

    private void removeTask(TaskStack task) {
        taskStacks.remove(task.getTaskId());
    }

    private void logLifecycle(Activity activity, String event) {
        // Pads the class name to 30 and the event to 11 characters so log lines align;
        // identityHashCode tells apart instances of the same class.
        log.d(String.format("%30s %-11s taskId:%d, identity: @%d", activity.getClass().getSimpleName(), event, activity.getTaskId(), System.identityHashCode(activity)));
    }

    private long nextToken() {
        // Post-increment returns the current value, so the first token equals startTimeMillis.
        return tokenCounter++;
    }

    private void notifyLeavingForeground(Activity activity) {
        if (activity instanceof ForegroundAware) {
            ((ForegroundAware) activity).onLeaveForeground();
        }
    }

    private void notifyEnteringForeground(Activity activity) {
        if (activity instanceof ForegroundAware) {
            ((ForegroundAware) activity).onEnterForeground();
        }
    }

    private void notifyBackground(Activity activity) {
        for (ForegroundListener listener : listeners) {
            listener.onBackground(activity);
        }
    }

    private void notifyForeground(Activity activity) {
        for (ForegroundListener listener : listeners) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    /**
     * App-wide transitions: onForeground fires when some entry first leaves CREATED, onBackground
     * when all entries are back in CREATED. The activity passed is the one whose callback caused
     * the change.
     */
    public interface ForegroundListener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    /**
     * Implemented by activities that want to know when they individually become, or stop being,
     * the resumed head of the current task.
     */
    public interface ForegroundAware {
        void onLeaveForeground();

        void onEnterForeground();
    }

    /**
     * CREATED also covers stopped activities; RECREATING marks an activity stopped while changing
     * configurations.
     */
    private enum LifecyclePhase {
        CREATED, STARTED, RESUMED, RECREATING
    }

    /**
     * One activity's slot in a task stack; the token stays fixed while the activity reference is
     * replaced each time a new instance reclaims the entry.
     */
    private static class ActivityEntry {
        private final long token;
        private final long startTime;
        private WeakReference<Activity> activityRef;
        private LifecyclePhase phase;

        public ActivityEntry(long token, long startTime) {
            this.token = token;
            this.startTime = startTime;
            phase = LifecyclePhase.CREATED;
        }

        public void setActivity(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void setPhase(LifecyclePhase phase) {
            this.phase = phase;
        }

        public Activity getActivity() {
            // activityRef is set by TaskStack.onCreated right after the entry is built; get()
            // returns null once the instance is garbage-collected.
            return activityRef.get();
        }

        public long getToken() {
            return token;
        }

        public LifecyclePhase getPhase() {
            return phase;
        }

        @Override
        public String toString() {
            Activity activity = activityRef.get();
            String taskName = activity != null ? activity.getClass().getSimpleName() : "null";
            String taskId = activity != null ? String.valueOf(activity.getTaskId()) : "no task id";
            // Prints the token minus startTime, so the third entry created shows as [2].
            return String.format("[%d] %10s %s taskId:%s", token - startTime, phase, taskName, taskId);
        }
    }

    /**
     * Stack of one task's entries with the newest at the head: push and peek both work on the
     * first element of the LinkedList.
     */
    protected class TaskStack {
        private final LinkedList<ActivityEntry> entries = new LinkedList<>();
        private final int taskId;

        private TaskStack(int taskId) {
            this.taskId = taskId;
        }

        public void onCreated(Activity activity, Bundle savedInstanceState) {
            ActivityEntry entry = null;
            // A token found in the bundle maps back to the entry kept from the previous instance.
            // When no entry matches, for example because the map was empty at start, a fresh entry
            // is pushed instead.
            if (savedInstanceState != null && savedInstanceState.containsKey("extra_lifecycle_token")) {
                long token = savedInstanceState.getLong("extra_lifecycle_token");
                entry = findEntryByToken(token);
            }
            if (entry == null) {
                entry = new ActivityEntry(nextToken(), startTimeMillis);
                pushEntry(entry);
            }
            entry.setActivity(activity);
        }

        public void onStarted(Activity activity) {
            setPhase(activity, LifecyclePhase.STARTED);
        }

        public void onResumed(Activity activity) {
            setPhase(activity, LifecyclePhase.RESUMED);
        }

        public void onPaused(Activity activity) {
            setPhase(activity, LifecyclePhase.STARTED);
        }

        public void onStopped(Activity activity) {
            // A configuration change is told apart here so that isAllCreated keeps reporting the
            // app as in use.
            setPhase(activity, activity.isChangingConfigurations() ? LifecyclePhase.RECREATING : LifecyclePhase.CREATED);
        }

        public void saveToken(Activity activity, Bundle outState) {
            ActivityEntry entry = findEntry(activity);
            if (entry != null) {
                outState.putLong("extra_lifecycle_token", entry.getToken());
            }
        }

        public void onDestroyed(Activity activity) {
            // During a configuration change the entry is kept so the next instance can reclaim it
            // through its saved token.
            if (!activity.isChangingConfigurations()) {
                removeEntry(activity);
            }
        }

        public boolean isAllCreated() {
            for (ActivityEntry entry : entries) {
                if (entry.getPhase() != LifecyclePhase.CREATED) {
                    return false;
                }
            }
            return true;
        }

        public boolean isTopResumed(Activity activity) {
            // peek returns the head without removing it, or null on an empty stack.
            ActivityEntry entry = entries.peek();
            return entry != null && entry.getActivity() == activity && entry.getPhase() == LifecyclePhase.RESUMED;
        }

        private void setPhase(Activity activity, LifecyclePhase phase) {
            ActivityEntry entry = findEntry(activity);
            if (entry != null) {
                entry.setPhase(phase);
            }
        }

        @Nullable
        private ActivityEntry findEntry(Activity activity) {
            for (ActivityEntry item : entries) {
                // Matches by reference: each activity instance matches its own entry, and entries
                // whose activity was collected never match.
                if (item.getActivity() == activity) {
                    return item;
                }
            }
            return null;
        }

        @Nullable
        private ActivityEntry findEntryByToken(long token) {
            for (ActivityEntry item : entries) {
                if (item.getToken() == token) {
                    return item;
                }
            }
            return null;
        }

        private void pushEntry(ActivityEntry entry) {
            entries.push(entry);
        }

        private void removeEntry(Activity activity) {
            Iterator<ActivityEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                ActivityEntry item = iterator.next();
                if (item.getActivity() == activity) {
                    iterator.remove();
                    // Stops after the first match; onCreated pushes each new instance only once.
                    break;
                }
            }
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public int getTaskId() {
            return taskId;
        }

        @Nullable
        public Activity getTopActivity() {
            ActivityEntry entry = entries.peek();
            return entry != null ? entry.getActivity() : null;
        }
    }

}
