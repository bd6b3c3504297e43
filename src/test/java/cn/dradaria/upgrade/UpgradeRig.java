package cn.dradaria.upgrade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;
import cn.dradaria.upgrade.server.UpgradeServer;
import cn.dradaria.upgrade.service.UpgradeJobService;
import cn.dradaria.upgrade.service.UpgradeService;
import cn.dradaria.upgrade.util.InfoCollect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * What the upgrade example and tests share (not a test): the update server stand-in holding an
 * old and a new APK (small made-up files) with the old one installed, the system's part of
 * running what UpgradeScheduler scheduled, and waiting on the SDK's background work while the
 * main looper and the clock run.
 */
public class UpgradeRig {
    /**
     * The app key and secret the server is registered with, which the manager is also created
     * with.
     */
    public static final String APP_KEY = "fan-app-key";
    public static final String SECRET = "fan-app-secret";

    public final Application app = RuntimeEnvironment.getApplication();
    public final String packageName = app.getPackageName();
    public final UpgradeServer server;
    public final File oldApk;
    public final File newApk;
    /** Every listener call, e.g. "newVersion 2", "progress 40", "complete /path", "error 1005". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Job services whose onStartJob returned true, kept until they call jobFinished.
     */
    private final List<ServiceController<UpgradeJobService>> mJobServices = new ArrayList<>();
    private final List<ServiceController<UpgradeService>> mServices = new ArrayList<>();

    /** Makes the APKs in dir, starts the server (the SDK pointed at it), installs the old APK. */
    public UpgradeRig(File dir) throws IOException {
        // Seeded random bytes (256 KiB), so the old APK has the same content on every run.
        byte[] old = new byte[256 * 1024];
        new Random(1).nextBytes(old);
        // The old bytes plus 16 KiB, with every 1000th byte rewritten, so only scattered bytes
        // differ. 262144 + 16384 = 278528 bytes.
        byte[] changed = new byte[old.length + 16 * 1024];
        System.arraycopy(old, 0, changed, 0, old.length);
        for (int i = 0; i < changed.length; i += 1000) {
            changed[i] = (byte) i;
        }
        oldApk = Files.write(new File(dir, "fan-1.apk").toPath(), old).toFile();
        newApk = Files.write(new File(dir, "fan-2.apk").toPath(), changed).toFile();
        server = new UpgradeServer(new File(dir, "server-patches"));
        server.addApp(APP_KEY, SECRET);
        server.addApk(uniqueKey(), packageName, 2, "2.0", newApk);
        // The address the server started on goes to the SDK through this property, which stop()
        // clears.
        System.setProperty("upgrade.server", server.start());
        // a process holds one manager: each test starts as a new process would
        ReflectionHelpers.setStaticField(NubiaUpgradeManager.class, "sUpgradeManager", null);
        installApk(oldApk, 1, "1.0");
    }

    /** The unique_key meta-data of the manifest, as the SDK reads it. */
    public String uniqueKey() {
        return InfoCollect.getUniqueKey(app, packageName);
    }

    public void stop() {
        server.stop();
        System.clearProperty("upgrade.server");
    }

    /** Makes file the installed APK of this app, with the given version. */
    public void installApk(File apk, int versionCode, String versionName) {
        // Changes the package manager's own PackageInfo, so later reads by the SDK see the new
        // path and version.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packageName);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.versionCode = versionCode;
        info.versionName = versionName;
    }

    public NubiaUpgradeManager manager() {
        NubiaUpgradeManager manager = NubiaUpgradeManager.getInstance(app, APP_KEY, SECRET);
        manager.addDownLoadListener(downloadListener);
        return manager;
    }

    public final IGetVersionListener versionListener = new IGetVersionListener() {
        @Override public void onError(int code) {
            events.add("versionError " + code);
        }

        @Override public void onGetNewVersion(VersionData versionData) {
            lastVersion = versionData;
            events.add("newVersion " + versionData.getToVersionCode());
        }

        @Override public void onGetNoVersion() {
            events.add("noVersion");
        }
    };

    /**
     * Volatile because listener calls may come on another thread than the test's.
     */
    public volatile VersionData lastVersion;

    public final IDownLoadListener downloadListener = new IDownLoadListener() {
        @Override public void onDownloadError(int errorCode) {
            events.add("error " + errorCode);
        }

        @Override public void onStartDownload() {
            events.add("start");
        }

        @Override public void onDownloadProgress(int percent) {
            events.add("progress " + percent);
        }

        @Override public void onResumeDownload() {
            events.add("resume");
        }

        @Override public void onDownloadPause() {
            events.add("pause");
        }

        @Override public void onDownloadComplete(String saveFileFullPath) {
            events.add("complete " + saveFileFullPath);
        }
    };

    /** Asks for the version and waits for the answer; returns the event it gave. */
    public String getVersion() {
        // Events from before this call are ignored, so an earlier answer is not taken for this
        // one.
        int from = events.size();
        manager().getVersion(app, versionListener);
        String[] answer = new String[1];
        // The assignments inside the condition keep whichever answer came, and the chain stops at
        // the first one found.
        waitFor(() -> (answer[0] = eventAfter(from, "newVersion")) != null
                || (answer[0] = eventAfter(from, "noVersion")) != null
                || (answer[0] = eventAfter(from, "versionError")) != null);
        return answer[0];
    }

    /** The first event from index from on that starts with prefix, or null. */
    public String eventAfter(int from, String prefix) {
        // Iterating a synchronized list needs its lock, since listener calls may append while this
        // reads.
        synchronized (events) {
            for (String event : events.subList(from, events.size())) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, moves the clock on and does the system's part for what UpgradeScheduler
     * scheduled until condition holds (20 s at most): each pending job runs in a new
     * UpgradeJobService (onStartJob with the job's transient extras), destroyed once it called
     * jobFinished; a started UpgradeService is created, started and destroyed once it stopped
     * itself.
     */
    public void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (true) {
            // Moves the looper clock 100 ms a round, so delayed posts and scheduled jobs come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runScheduled();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 20 s limit is real time, not the looper's clock.
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out; events: " + events);
            }
            try {
                // A real sleep gives the SDK's background threads time to make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void runScheduled() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Cancelled first so the next round does not run the same job again.
            scheduler.cancel(job.getId());
            ServiceController<UpgradeJobService> service =
                    Robolectric.buildService(UpgradeJobService.class).create();
            // Built by reflection. The parameter list must match the JobParameters constructor of
            // the platform the tests run on, or the call fails.
            JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                    ClassParameter.from(IBinder.class, null),
                    ClassParameter.from(String.class, null),
                    ClassParameter.from(int.class, job.getId()),
                    ClassParameter.from(PersistableBundle.class, job.getExtras()),
                    ClassParameter.from(Bundle.class, job.getTransientExtras()),
                    ClassParameter.from(ClipData.class, null),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(boolean.class, true),
                    ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false),
                    ClassParameter.from(Uri[].class, null),
                    ClassParameter.from(String[].class, null),
                    ClassParameter.from(Network.class, null));
            // true means the job goes on in the background. false means it has already ended.
            if (service.get().onStartJob(params)) {
                mJobServices.add(service);
            } else {
                service.destroy();
            }
        }
        for (Iterator<ServiceController<UpgradeJobService>> it = mJobServices.iterator(); it.hasNext(); ) {
            ServiceController<UpgradeJobService> service = it.next();
            if (((ShadowJobService) Shadow.extract(service.get())).getIsJobFinished()) {
                service.destroy();
                it.remove();
            }
        }
        Intent started;
        // Drains every started-service intent, and only those for UpgradeService are run.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() == null
                    || !UpgradeService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            // Start flags 0 and start id 1.
            mServices.add(Robolectric.buildService(UpgradeService.class, started).create()
                    .startCommand(0, 1));
        }
        for (Iterator<ServiceController<UpgradeService>> it = mServices.iterator(); it.hasNext(); ) {
            ServiceController<UpgradeService> service = it.next();
            if (((ShadowService) Shadow.extract(service.get())).isStoppedBySelf()) {
                service.destroy();
                it.remove();
            }
        }
    }

    /** True once no job or service of the SDK is running any more. */
    public boolean idle() {
        // A job still pending counts as busy too.
        return mJobServices.isEmpty() && mServices.isEmpty()
                && app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty();
    }
}
