/*
 * Serves one client package's tracking calls over a binder interface and turns them into events
 * that it hands to a SessionSender. Most public API methods record the caller's uid and pid, then
 * run their work on the shared worker thread through runOnWorker, where the caller's package is
 * checked before any event is built. Session fields (sessionId, sessionIdle, current activity) and
 * job ids in the "capptain.jobs" preferences are changed by those worker tasks and by the helpers
 * they call. Lifecycle calls from the service side go through a state object: each call replaces
 * state with the state it returns. loadMetadata reapplies manifest settings and sends an info
 * event on first load, on a key change, or when the package version changes.
 */
package com.evriza.capptain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.android.service.HashUtils;
import com.evriza.capptain.android.service.Logger;
import com.evriza.capptain.android.service.ServiceContext;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParserException;

public final class SessionBinder extends ICapptainService.Stub implements SessionCallbacks {

    // Posts calls to the worker thread
    static Handler handler = ServiceContext.getHandler();

    /**
     * Read from the manifest meta-data on every loadMetadata call; false when the key is absent.
     */
    private boolean reportPackages;
    /**
     * Controls both location events and whether attachLocationId adds locid; loadMetadata updates
     * it only after it may have sent a pending location.
     */
    private boolean reportLocation;
    /**
     * Null until the first successful package lookup in checkAppInfoUpgrade; afterwards it holds
     * the versionCode of the last info event sent.
     */
    private Integer versionCode;

    // Application info
    private final String packageName;
    /**
     * Replaced by loadMetadata when ServiceContext reports a different key, which is then pushed
     * to the sender as well.
     */
    private String applicationKey;
    /**
     * Hash of the current applicationInfo values, attached as infoid to most events so they match
     * the id of the last info event.
     */
    private String infoId;
    /**
     * Merge of baseInfo, extraInfo and the version fields, rebuilt in checkAppInfoUpgrade and
     * copied out by getInfo.
     */
    private Bundle applicationInfo;
    private LocationInfo location;
    /**
     * Sent as locid only while a location is known and reporting is on.
     */
    private String locationId;

    // Session fields
    private long sessionTimeout;
    /**
     * True from scheduleIdle until startActivity resumes the session or endSession clears it;
     * while it is true, endActivity is rejected.
     */
    boolean sessionIdle;
    /**
     * Null while no session is open; set by the first startActivity and cleared by endSession.
     */
    String sessionId;
    /**
     * The last activity name and its serialized extras, which startActivity compares against to
     * skip repeated activity events.
     */
    String activityName;
    String activityExtras;

    /**
     * Taken from the manifest in loadMetadata and reset to false by onChannelConnected.
     */
    boolean persistent;

    /**
     * Keys are job names and values the generated job ids; because it is held in
     * SharedPreferences, its entries outlive this object.
     */
    private final SharedPreferences jobStore;

    private final String deviceId;
    private final Bundle baseInfo;
    /**
     * Replaced by updateExtraInfo; its keys override those of baseInfo in applicationInfo.
     */
    private Bundle extraInfo;

    // Components
    SessionHost host;
    /**
     * Created by the factory in the constructor and set to null by closeState.
     */
    SessionSender sender;
    final Logger logger;
    /**
     * Runs the idle and end timers for scheduleIdle; set to null by closeState.
     */
    private WorkThread workThread = null;

    /**
     * IntentKey entries are added or removed before the state handles the matching event.
     */
    final Set registeredIntents = new HashSet();

    // Detaches the binder from its host and closes it
    static SessionState expire(SessionBinder binder) {
        // openState is called only for its side effect of detaching from the host; its returned
        // state is discarded, and the closed state from closeState is returned instead.
        binder.openState();
        return binder.closeState();
    }

    // Posts the expire task, at least 30 s later (or after the session timeout)
    static void scheduleClose(SessionBinder binder) {
        long delay = 30000L;
        // Example: with no session the delay is 30000 ms; with a session, a 45000 ms timeout gives
        // 45000 ms, while a 10000 ms timeout still gives 30000 ms.
        if (binder.sessionId != null) {
            delay = Math.max(30000L, binder.sessionTimeout);
        }
        String s = "Binder " + binder.packageName + " will be closed in " + delay + "ms";
        handler.postDelayed(binder.expireTask, delay);
    }

    public SessionBinder(String packageName, String applicationKey, String deviceId,
            Bundle baseInfo, Bundle extraInfo, SessionFactory factory, SessionHost host) {

        // Initialize attributes
        this.packageName = packageName;
        this.applicationKey = applicationKey;
        this.logger = new Logger(packageName + ": ");
        this.host = host;
        // initialState is already built here, because field initializers run before the
        // constructor body.
        this.state = initialState;
        this.sessionTimeout = 10 * DateUtils.SECOND_IN_MILLIS;
        this.sessionIdle = false;
        this.deviceId = deviceId;
        this.baseInfo = baseInfo;
        this.extraInfo = extraInfo;
        this.workThread = new WorkThread(ServiceContext.getContext(), "binder:" + this.packageName);
        // sender, host and applicationKey must all be set before loadMetadata runs, since it calls
        // into the sender and host and compares keys; on this first call versionCode is null, so
        // an info event is sent and nothing is cleared.
        this.jobStore = ServiceContext.getContext().getSharedPreferences("capptain.jobs", Context.MODE_PRIVATE);

        // Create the sender
        sender = factory.createSender(packageName, applicationKey, this);

        // Update metadata
        loadMetadata();
    }

    public final String getPackageName() {
        return packageName;
    }

    // == Management API ==

    public final void registerIntent(Intent intent) {
        // The set changes first; then the value the current state returns becomes the new state.
        String s = "Binder " + packageName + " " + state + ".onIntentRegistered()";
        registeredIntents.add(new IntentKey(intent));
        this.state = this.state.onIntentRegistered();
    }

    public final void unregisterIntent(Intent intent) {
        String s = "Binder " + packageName + " " + state + ".onIntentUnregistered()";
        registeredIntents.remove(new IntentKey(intent));
        this.state = this.state.onIntentUnregistered();
    }

    public final boolean getReportPackages() {
        return reportPackages;
    }

    public final boolean getReportLocation() {
        return reportLocation;
    }

    /**
     * The location is stored even while reporting is off, so that loadMetadata can send it later
     * if reporting gets switched on.
     */
    public final void setLocation(LocationInfo location, String locationId) {
        this.location = location;
        this.locationId = locationId;

        if (reportLocation) {
            reportLocation();
        }
    }

    private void reportLocation() {
        // locid is attached only if reportLocation is already true when this runs.
        EventBuilder eventBuilder = new EventBuilder("location");
        eventBuilder.setAttribute("id", generateId());
        eventBuilder.setAttribute("infoid", infoId);
        attachLocationId(eventBuilder);
        eventBuilder.setPayload(location.toPayload());
        sender.sendEvent(eventBuilder);

        if (Logger.enabled) {
            StringBuilder b = new StringBuilder();
            b.append("Location triggered");
            b.append(" lat=").append(location.getLatitude());
            b.append(" lon=").append(location.getLongitude());
            b.append(" country=").append(location.getCountry());
            b.append(" region=").append(location.getRegion());
            b.append(" locality=").append(location.getLocality());
            logger.info(b.toString());
        }
    }

    private void attachLocationId(EventBuilder eventBuilder) {
        // Events from packages with location reporting off, or before any location is known, carry
        // no locid.
        if (location != null && reportLocation)
            eventBuilder.setAttribute("locid", locationId);
    }

    /**
     * Sends a crash report.
     */
    public final void reportCrash(String exceptionClass, String message, String stackTrace) {
        // The crash id depends only on the exception class and message, or on the class alone when
        // message is null. Unlike the asynchronous API methods, this method runs on the calling
        // thread and not through runOnWorker.
        String crashId = HashUtils.hash((message == null) ? exceptionClass : exceptionClass + message);
        EventBuilder eventBuilder = new EventBuilder("crash");
        eventBuilder.setAttribute("id", generateId());
        eventBuilder.setAttribute("infoid", infoId);
        eventBuilder.setAttribute("sid", sessionId);
        eventBuilder.setAttribute("crashid", crashId);
        eventBuilder.setContent(stackTrace);
        sender.sendEvent(eventBuilder);
        logger.info("Crash triggered:\n" + stackTrace);

        // Make an active session idle
        if (sessionId != null && !sessionIdle)
            scheduleIdle();
    }

    public final void onChannelConnected() {
        // persistent is cleared after the transition and stays false until loadMetadata reads the
        // manifest again.
        this.state = this.state.onChannelConnected();
        this.persistent = false;
    }

    public final void kill() {
        String s = "Binder " + packageName + " " + state + ".kill()";
        // Like the other lifecycle calls, this stores whatever state the current state returns.
        this.state = this.state.kill();
    }

    // == Transitions ==

    final SessionState openState() {
        // Detaches from the host and returns the open state.
        host.detach(this);
        return this.openState;
    }

    final SessionState closeState() {
        // After this call the binder holds no host, sender or work thread.
        this.host = null;
        this.sender = null;
        this.workThread = null;
        return this.closedState;
    }

    final SessionState finishState() {
        // Manifest settings are reloaded before the sender finishes, so a version change found
        // here still ends jobs and the session through the live sender.
        loadMetadata();
        this.sender.finish();
        return this.endingState;
    }

    final void endSession() {
        String s = packageName + " actually ending session";
        // endSession is sent with the current sid before the id is cleared; the next startActivity
        // then opens a new session.
        EventBuilder eventBuilder = new EventBuilder("endSession");
        eventBuilder.setAttribute("sid", sessionId);
        attachLocationId(eventBuilder);
        this.sender.sendEvent(eventBuilder);
        this.logger.info("Session ended");
        this.sessionId = null;
        activityName = null;
        activityExtras = null;
        this.sessionIdle = false;
    }

    private void sendEndJob(String jobId) {
        // Trigger the endJob event
        EventBuilder eventBuilder = new EventBuilder("endJob");
        // Only the job id is sent; the job name is not part of the event.
        eventBuilder.setAttribute("jobid", jobId);
        attachLocationId(eventBuilder);
        this.sender.sendEvent(eventBuilder);
    }

    // == Internal Utilities ==

    private void clearJobsAndSession() {
        // Pending idle and end tasks are cancelled before the session is ended here directly.
        if (sessionId != null) {
            if (idleTask.isScheduled())
                idleTask.cancel();
            if (endTask.isScheduled())
                endTask.cancel();
            endSession();
        }
        // Each stored job gets an endJob event carrying its id; the key, the job name, is used
        // only in the log line. The store is cleared only after the loop finishes.
        for (Map.Entry entry : jobStore.getAll().entrySet()) {
            sendEndJob(entry.getValue().toString());
            this.logger.info("Job " + (String) entry.getKey() + " ended");
        }
        jobStore.edit().clear().commit();
    }

    private void runOnWorker(final Runnable task) {
        try {
            // The calling pid and uid are read on the binder thread; read inside the posted
            // runnable, they would describe the worker's own process instead.
            final int pid = getCallingPid();
            final int uid = getCallingUid();

            // On the worker thread the task runs synchronously, which is what lets getInfo's
            // future.get() return when getInfo is itself called from the worker.
            if (Thread.currentThread() == ServiceContext.getWorkerThread()) {
                // We are already on the worker thread
                this.checkCaller(uid, pid);
                task.run();

            } else {
                // We are not
                handler.post(new Runnable() {

                    public final void run() {
                        try {
                            SessionBinder.this.checkCaller(uid, pid);
                            task.run();
                        } catch (RuntimeException e) {
                            String s = SessionBinder.this.packageName + ": Cannot call API:";
                            // Cancelling the FutureTask makes a waiting get() throw instead of
                            // blocking, and getInfo relies on that to return.
                            if (task instanceof FutureTask)
                                ((FutureTask) task).cancel(false);
                            logger.error(e.getMessage());
                        }
                    }
                });
            }
        } catch (RuntimeException e) {
            String s = this.packageName + ": Cannot call API:";
            // Same handling for a check or task that fails while running synchronously on the
            // worker thread.
            if (task instanceof FutureTask)
                ((FutureTask) task).cancel(false);
            logger.error(e.getMessage());
        }
    }

    private void checkCaller(int uid, int pid) {
        // Must run on the worker thread; a failed assertion raises an Error, which the
        // RuntimeException handlers in runOnWorker do not catch.
        Assert.assertEquals(ServiceContext.getWorkerThread(), Thread.currentThread());
        // The check passes if any package sharing the caller's uid equals packageName; otherwise
        // the SecurityException is logged and swallowed by runOnWorker.
        String[] packages = ServiceContext.getContext().getPackageManager().getPackagesForUid(uid);
        for (String s : packages)
            if (s.equals(this.packageName))
                return;
        throw new SecurityException("Invalid caller pid=" + pid + " uid=" + uid);
    }

    /**
     * Load the metadata from the manifest and apply it
     */
    private void loadMetadata() {
        // If the package is not found, metaData stays null and is replaced by an empty Bundle, so
        // every setting falls back to its default; newApplicationKey stays null and the current
        // key is kept.
        Context context = ServiceContext.getContext();
        Bundle metaData = null;
        String newApplicationKey = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(this.packageName,
                    PackageManager.GET_META_DATA).metaData;
            newApplicationKey = ServiceContext.getApplicationKey(this.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            String s = "Cannot retrieve application info for " + packageName;
        }
        if (metaData == null)
            metaData = new Bundle();

        // Report packages and location
        reportPackages = metaData.getBoolean("capptain:reportPackages", false);
        boolean reportLocationNow = metaData.getBoolean("capptain:reportLocation", false);

        // Send location now
        if (!reportLocation && reportLocationNow && location != null) {
            // Reporting has just switched from off to on while a location is known, so that
            // location is sent once; the flag is not yet true, so this event has no locid.
            reportLocation();
        }

        reportLocation = reportLocationNow;

        // Try to read the session timeout from metadata
        long sessionTimeoutNow = metaData.getInt("capptain:sessionTimeout", 10000);
        // Example: -5 falls back to 10000 ms; 0 or 500 is raised to 1000 ms by the floor below;
        // 20000 stays 20000 ms.
        if (sessionTimeoutNow < 0)
            sessionTimeout = 10000L;
        else
            sessionTimeout = sessionTimeoutNow;

        // Make sure it isn't below a second
        sessionTimeout = Math.max(DateUtils.SECOND_IN_MILLIS, sessionTimeout);

        // Get the burst threshold
        long burstThreshold = metaData.getInt("capptain:burstThreshold", 0);
        // Both the burst threshold and the connection delay default to 0 when the keys are absent.
        sender.setBurstThreshold(burstThreshold);

        // Get the connection delay
        long connectionDelay = metaData.getInt("capptain:connection:delay", 0);
        sender.setConnectionDelay(connectionDelay);

        // Get the persistent setting
        this.persistent = metaData.getBoolean("capptain:persistent", false);

        // Update persistence setting
        SharedPreferences capptainService = ServiceContext.getContext().getSharedPreferences(
                CapptainService.class.getName(), Context.MODE_PRIVATE);
        // The package name is an entry in the service-wide preferences only while the manifest
        // marks the app persistent; the host is told after the commit.
        SharedPreferences.Editor editor = capptainService.edit();
        if (persistent) {
            editor.putString(packageName, "");
        } else {
            editor.remove(packageName);
        }
        editor.commit();

        // Notify the host
        this.host.onPersistenceChanged();

        // true makes checkAppInfoUpgrade compare versionCode. A changed key sets it to false,
        // which rebuilds and resends the info event unconditionally and never clears jobs or the
        // session.
        boolean modified = true;
        // Update the application key if it changed

        if (newApplicationKey != null && !this.applicationKey.equals(newApplicationKey)) {
            this.applicationKey = newApplicationKey;
            this.sender.setApplicationKey(newApplicationKey);
            modified = false;
        }

        checkAppInfoUpgrade(modified);
    }

    /**
     * With checkVersion false, or before any versionCode is known, the info event is always
     * rebuilt and sent. With checkVersion true and a changed versionCode, jobs and the session are
     * ended first. Example: stored 3 and package now 4 gives a clear, then info for 4; package
     * still 3 gives nothing.
     */
    private void checkAppInfoUpgrade(boolean checkVersion) {
        if (checkVersion) {
            String s = packageName + " check for app info upgrade";
        }
        PackageInfo packageInfo;
        PackageManager pm = ServiceContext.getContext().getPackageManager();
        try {
            // If the package info cannot be read, nothing is updated or sent.
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            String s = "Cannot retrieve package info for " + packageName;
            return;
        }

        if ((!checkVersion || versionCode == null || packageInfo.versionCode != versionCode
                .intValue())) {
            // end of session and/or jobs on changed versionCode
            if (checkVersion && versionCode != null) {
                clearJobsAndSession();
            }

            // Update the Application Info
            versionCode = Integer.valueOf(packageInfo.versionCode);

            // extraInfo keys override baseInfo, and the two version keys override both.
            applicationInfo = new Bundle(baseInfo);
            applicationInfo.putAll(extraInfo);
            applicationInfo.putInt("applicationVersionCode", versionCode.intValue());
            applicationInfo.putString("applicationVersionName", packageInfo.versionName);

            StringBuilder sb = new StringBuilder();
            // Only the values are hashed, concatenated in keySet order; the keys do not enter the
            // id.
            for (String key : applicationInfo.keySet())
                sb.append(applicationInfo.get(key));
            infoId = HashUtils.hash(sb.toString());

            // Trigger the onInfo event
            EventBuilder eventBuilder = new EventBuilder("info");
            eventBuilder.setAttribute("id", generateId());
            eventBuilder.setAttribute("infoid", infoId);
            eventBuilder.setContent(BundleSerializer.serialize(applicationInfo));
            this.sender.sendEvent(eventBuilder);
        }
    }

    static String generateId() {
        // A random UUID with its four dashes removed, which leaves 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    // == Asynchronous API ==

    public final void startActivity(final String name, final Bundle extras) {
        runOnWorker(new Runnable() {

            public final void run() {
                // An empty name is rejected, but null is accepted and logged as the default
                // activity.
                if ("".equals(name)) {
                    throw new IllegalArgumentException("Activity name cannot be empty");
                }

                // Resuming an idle session keeps its sessionId, so no new startSession event is
                // sent.
                if (sessionIdle) {
                    String s = packageName + " continue session";
                    logger.debug("Session resumed");
                    // Cancel any pending idle or end event
                    if (idleTask.isScheduled()) {
                        idleTask.cancel();
                    }
                    endTask.cancel();
                    sessionIdle = false;
                }

                // Create a session id if necessary
                if (sessionId == null) {
                    // A new session starts only when none is open, for example after endSession
                    // has cleared the id.
                    sessionId = generateId();
                    EventBuilder eventBuilder = new EventBuilder("startSession");
                    eventBuilder.setAttribute("infoid", infoId);
                    eventBuilder.setAttribute("sid", sessionId);
                    sender.sendEvent(eventBuilder);

                    if (name == null) {
                        logger.info("Session started (default activity)");
                    } else {
                        logger.info("Session started");
                    }
                }
                String eventExtras = extras == null ? null : BundleSerializer.serialize(extras);

                // Only do something if the parameters have changed
                if (!(String.valueOf(name).equals(String.valueOf(activityName)) && String
                        .valueOf(eventExtras).equals(String.valueOf(activityExtras)))) {
                    // The values are compared through String.valueOf, so two nulls count as equal.
                    // For example, startActivity("Main", null) twice sends one activity event, and
                    // resuming an idle session on the same activity sends none.
                    activityName = name;
                    activityExtras = eventExtras;

                    // Trigger the startActivity event
                    EventBuilder eventBuilder = new EventBuilder("activity");
                    eventBuilder.setAttribute("id", generateId());
                    eventBuilder.setAttribute("sid", sessionId);
                    eventBuilder.setAttribute("name", name);
                    eventBuilder.setExtras(extras);
                    sender.sendEvent(eventBuilder);

                    String displayName = name == null ? "default" : name;
                    logger.info("Activity '" + displayName + "' started");
                }
            }
        });
    }

    public final void endActivity() {
        runOnWorker(new Runnable() {

            public void run() {
                // Both failures are thrown inside the worker task, so runOnWorker logs them and
                // the caller sees no error.
                if (sessionId == null)
                    throw new IllegalStateException(
                            "Cannot end activity, no activity started");

                if (sessionIdle)
                    throw new IllegalStateException(
                            "Activity already ended (session is idle), this is not an error if you"
                                    + " see this when leaving a tab activity.");

                scheduleIdle();
            }
        });
    }

    /**
     * Two timers start on the work thread: idleTask after one second and endTask after
     * sessionTimeout. With the default 10000 ms, endTask fires about 10 s after endActivity unless
     * startActivity cancels it first.
     */
    final void scheduleIdle() {
        String s = packageName + " ending session in " + sessionTimeout + " ms";
        workThread.schedule(endTask, sessionTimeout);
        sessionIdle = true;
        workThread.schedule(idleTask, DateUtils.SECOND_IN_MILLIS);
        logger.debug("Session will be idle in " + DateUtils.SECOND_IN_MILLIS + " ms");
        logger.debug("Session will be ended in " + sessionTimeout + " ms");
    }

    public final void startJob(final String name, final Bundle eventParams) {
        runOnWorker(new Runnable() {
            public final void run() {
                // Jobs are stored by name, so starting the same name again replaces the earlier
                // job id, and the earlier job can then no longer be ended or addressed by name.
                if (name == null) {
                    throw new IllegalArgumentException("null name not allowed");
                }
                String jobId = generateId();

                // Trigger the startJob event
                EventBuilder eventBuilder = new EventBuilder("startJob");
                eventBuilder.setAttribute("infoid", infoId);
                eventBuilder.setAttribute("jobid", jobId);
                eventBuilder.setAttribute("name", name);
                eventBuilder.setExtras(eventParams);

                // The id is stored before the event is sent, so clearJobsAndSession can end any
                // job whose start it has recorded.
                jobStore.edit().putString(name, jobId).commit();
                sender.sendEvent(eventBuilder);
                logger.info("Job '" + name + "' started");
            }
        });
    }

    public final void endJob(final String name) {
        runOnWorker(new Runnable() {
            public final void run() {
                // An unknown name is rejected; the stored entry is removed before endJob is sent.
                String jobId = jobStore.getString(name, null);
                if (jobId == null) {
                    throw new IllegalArgumentException("Cannot end job '" + name
                            + "' : not started");
                }

                jobStore.edit().remove(name).commit();
                sendEndJob(jobId);
                logger.info("Job '" + name + "' ended");
            }
        });
    }

    public final void sendEvent(final String name, final Bundle eventParams) {
        runOnWorker(new Runnable() {
            public final void run() {
                if (name == null) {
                    throw new IllegalArgumentException("null name not allowed");
                }

                // Trigger the Event event
                EventBuilder eventBuilder = new EventBuilder("event");
                eventBuilder.setAttribute("id", generateId());
                eventBuilder.setAttribute("infoid", infoId);
                attachLocationId(eventBuilder);
                eventBuilder.setAttribute("name", name);
                eventBuilder.setExtras(eventParams);
                sender.sendEvent(eventBuilder);
                logger.info("Event '" + name + "' triggered");
            }
        });
    }

    public final void sendSessionEvent(final String name, final Bundle eventParams) {
        runOnWorker(new Runnable() {
            public final void run() {
                if (name == null) {
                    throw new IllegalArgumentException("null name not allowed");
                }
                // Only sessionId is checked, so session events are accepted while the session is
                // idle.
                if (sessionId == null) {
                    throw new IllegalStateException(
                            "Cannot send session event: session not started");
                }

                // Trigger the Event event
                EventBuilder eventBuilder = new EventBuilder("event");
                eventBuilder.setAttribute("id", generateId());
                eventBuilder.setAttribute("infoid", infoId);
                attachLocationId(eventBuilder);
                eventBuilder.setAttribute("sid", sessionId);
                eventBuilder.setAttribute("name", name);
                eventBuilder.setExtras(eventParams);
                sender.sendEvent(eventBuilder);
                logger.info("Event '" + name + "' (for Session) triggered");
            }
        });
    }

    public final void sendJobEvent(final String name, final String jobName,
            final Bundle eventParams) {
        runOnWorker(new Runnable() {
            public final void run() {
                // The job must be in the store; its id, not its name, is attached to the event.
                String jobId = jobStore.getString(jobName, null);
                if (jobId == null) {
                    throw new IllegalArgumentException(
                            "Cannot send job event, no such job: '" + jobName + "'");
                }

                // Trigger the Event event
                EventBuilder eventBuilder = new EventBuilder("event");
                eventBuilder.setAttribute("id", generateId());
                eventBuilder.setAttribute("infoid", infoId);
                attachLocationId(eventBuilder);
                eventBuilder.setAttribute("jobid", jobId);
                eventBuilder.setAttribute("name", name);
                eventBuilder.setExtras(eventParams);
                sender.sendEvent(eventBuilder);
                logger.info("Event '" + name + "' (for Job '" + jobName + "') triggered");
            }
        });
    }

    public final void sendError(final String name, final Bundle eventParams) {
        runOnWorker(new Runnable() {
            public final void run() {
                if (name == null) {
                    throw new IllegalArgumentException("null name not allowed");
                }

                // Trigger the Error event
                EventBuilder eventBuilder = new EventBuilder("error");
                eventBuilder.setAttribute("id", generateId());
                eventBuilder.setAttribute("infoid", infoId);
                attachLocationId(eventBuilder);
                eventBuilder.setAttribute("name", name);
                eventBuilder.setExtras(eventParams);
                sender.sendEvent(eventBuilder);
                logger.info("Error '" + name + "' triggered");
            }
        });
    }

    public final void sendSessionError(final String name, final Bundle eventParams) {
        runOnWorker(new Runnable() {
            public final void run() {
                if (name == null) {
                    throw new IllegalArgumentException("null name not allowed");
                }
                if (sessionId == null) {
                    throw new IllegalStateException(
                            "Cannot send session error: session not started");
                }

                // Trigger the Error event
                EventBuilder eventBuilder = new EventBuilder("error");
                eventBuilder.setAttribute("id", generateId());
                eventBuilder.setAttribute("infoid", infoId);
                attachLocationId(eventBuilder);
                eventBuilder.setAttribute("sid", sessionId);
                eventBuilder.setAttribute("name", name);
                eventBuilder.setExtras(eventParams);
                sender.sendEvent(eventBuilder);
                logger.info("Error '" + name + "' (for Session) triggered");
            }
        });
    }

    public final void sendJobError(final String name, final String jobName,
            final Bundle eventParams) {
        runOnWorker(new Runnable() {
            public final void run() {
                if (name == null) {
                    throw new IllegalArgumentException("null name not allowed");
                }
                // The same lookup as sendJobEvent; the error carries the job id.
                String jobId = jobStore.getString(jobName, null);
                if (jobId == null) {
                    throw new IllegalArgumentException(
                            "Cannot send job error, no such job: '" + jobName + "'");
                }

                // Trigger the Error event
                EventBuilder eventBuilder = new EventBuilder("error");
                eventBuilder.setAttribute("id", generateId());
                eventBuilder.setAttribute("infoid", infoId);
                attachLocationId(eventBuilder);
                eventBuilder.setAttribute("jobid", jobId);
                eventBuilder.setAttribute("name", name);
                eventBuilder.setExtras(eventParams);
                sender.sendEvent(eventBuilder);
                logger.info("Error '" + name + "' (for Job '" + jobName + "') triggered");
            }
        });
    }

    public final void sendXMPPMessage(final Bundle message) {
        runOnWorker(new Runnable() {
            public final void run() {
                // to is the only required key; the other fields are copied as given, null if
                // absent.
                if (!(message.containsKey("to")))
                    throw new IllegalArgumentException("sendMessage: missing 'to' parameter");

                XmppMessage xmppMessage = new XmppMessage(message.getString("to"));
                xmppMessage.setId(message.getString("id"));
                xmppMessage.setSubject(message.getString("subject"));
                xmppMessage.setThread(message.getString("thread"));
                xmppMessage.setBody(message.getString("body"));
                try {
                    // A missing or unknown type is ignored, which leaves the type XmppMessage
                    // starts with.
                    xmppMessage.setType(XmppMessage.Type.fromString(message.getString("type")));
                } catch (RuntimeException e) {
                    // ignore
                }

                Bundle extensions = message.getBundle("extensions");
                if (extensions != null) {
                    // Only the extension values are used; each must parse as XML, and one parse
                    // failure rejects the whole message.
                    for (String extName : extensions.keySet()) {
                        try {
                            xmppMessage.addExtension(new XmppExtension(extensions.getString(extName)));
                        } catch (XmlPullParserException e) {
                            throw new IllegalArgumentException(e);
                        } catch (IOException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                }

                sender.sendMessage(xmppMessage);
            }
        });
    }

    public final void sendMessageToDevice(final String to, final String subject, final String messageId) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                // No checks beyond the caller check in runOnWorker.
                sender.sendMessageToDevice(to, subject, messageId);
            }
        });
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void sendAppInfo(final Bundle appInfo) {
        runOnWorker(new Runnable() {
            public final void run() {
                EventBuilder eventBuilder = new EventBuilder("appInfo");
                // No id or infoid is attached, only the serialized bundle.
                String appInfoStr = BundleSerializer.serialize(appInfo);
                eventBuilder.setContent(appInfoStr);
                sender.sendEvent(eventBuilder);

                logger.info("Application Info triggered: " + appInfoStr);
            }
        });
    }

    public final Bundle getInfo() {
        final Bundle theProps = new Bundle();
        // The result object is theProps itself, filled by the runnable on the worker thread.
        FutureTask future = new FutureTask(new Runnable() {
            public final void run() {
                theProps.putAll(applicationInfo);
            }
        }, theProps);
        runOnWorker(future);

        Bundle info;
        try {
            // This blocks until the worker has copied applicationInfo. If the task fails or is
            // cancelled, the bundle is returned as filled so far, which may be empty.
            info = (Bundle) future.get();
        } catch (Exception e) {
            String s = packageName + ".getInfo() failed";
            info = theProps;
        }

        return info;
    }

    public final void sendC2DMRegistrationId(final String id) {
        runOnWorker(new Runnable() {
            @Override
            public final void run() {
                // Null or empty ids are both rejected by TextUtils.isEmpty.
                if (TextUtils.isEmpty(id)) {
                    throw new IllegalArgumentException("registrationId must not be empty.");
                }
                sender.sendRegistrationId(id);
            }
        });
    }

    public final void sendReachFeedback(final String kind, final String contentId,
            final String status, final Bundle eventParams) {
        runOnWorker(new Runnable() {
            @Override
            public final void run() {
                EventBuilder eventBuilder = new EventBuilder("reach");
                eventBuilder.setAttribute("kind", kind);
                eventBuilder.setAttribute("contentid", contentId);
                eventBuilder.setAttribute("status", status);

                // Content is set only when params were given; otherwise the log shows extras as
                // null.
                String extras = eventParams == null ? null : BundleSerializer.serialize(eventParams);
                if (eventParams != null)
                    eventBuilder.setContent(extras);

                sender.sendEvent(eventBuilder);

                logger.info("Reach feedback: kind=" + kind + " contentid=" + contentId
                        + " status=" + status + " extras=" + extras);
            }
        });
    }

    /**
     * These tasks and the states below are built during field initialization with a reference to
     * this binder, before the constructor body runs.
     */
    private final DelayedTask idleTask = new IdleTask(this);

    private final DelayedTask endTask = new EndTask(this);

    final Runnable expireTask = new ExpireTask(this);

    // == State classes ==

    private final SessionState closedState = new ClosedState();

    private final SessionState openState = new OpenState(this);

    final SessionState unboundState = new UnboundState(this);

    private final SessionState endingState = new EndingState(this);

    final SessionState initialState = new InitialState(this);

    // == State machine ==

    SessionState state;

    @Override
    public final void onChannelUnboundAndFlushed() {
        String s = "Binder " + packageName + " " + state + ".onChannelUnboundAndFlushed()";
        // As with the other transitions, the returned state replaces the current one.
        this.state = this.state.onChannelUnboundAndFlushed();
    }

    // == External API ==

    public final void updateExtraInfo(Bundle props) {
        // checkVersion false skips the version comparison, so a new info event with a new infoId
        // is always sent; jobs and the session are left alone.
        this.extraInfo = props;
        checkAppInfoUpgrade(false);
    }

    public final void shutdown() {
        // Ends the session and every stored job through the sender, on the calling thread and not
        // through runOnWorker.
        clearJobsAndSession();
    }

    protected final void finalize() {
        String s = "finalize() " + this + " (" + packageName + ")";
    }
}
