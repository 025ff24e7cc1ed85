package de.dalrivex.erp.wb.metadata.edp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The plug-in's host for the tests and the start command: Equinox in class-path mode through
 * Atomos, with every bundle on the class path installed and the runtime, the workspace and this
 * plug-in started. It is booted once per JVM and never stopped.
 */
public class Host {

    /** The packages that resolve only from the class path: the workbench's and the stand-ins'. */
    private static final String CLASS_PATH_PACKAGES = "org.eclipse.ui.plugin,de.dalrivex.ceks.jedp,"
            + "de.dalrivex.tools.connector.edp.core,de.dalrivex.tools.connector.edp.exceptions,"
            + "de.dalrivex.tools.connector.edp.util,de.dalrivex.tools.edp.api";
    /**
     * Started in this order: declarative services and the bundles that Eclipse activates lazily on
     * their first class load, which class-path mode does not do, then the runtime, the workspace and
     * this plug-in.
     */
    private static final String[] STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.preferences", "org.eclipse.equinox.registry", "org.eclipse.core.runtime",
            "org.eclipse.core.resources", Activator.getStaticPluginId() };

    /**
     * Resolved against the JVM's working directory, so the tests and the start command must run
     * from the project root.
     */
    public static final Path TARGET = Path.of("target").toAbsolutePath();
    public static final Path WORKSPACE = TARGET.resolve("workspace");

    private static Framework framework;

    /** Boots the host, once, and returns this plug-in's bundle. */
    public static synchronized Bundle boot() throws Exception {
        // Synchronized, so concurrent callers still boot one framework.
        if (framework == null) {
            Map<String, String> config = new HashMap<String, String>();
            config.put(Constants.FRAMEWORK_STORAGE, TARGET.resolve("osgi").toString());
            // The storage under target/osgi is wiped on the framework's first init, so no
            // installed or started state carries over from an earlier run.
            config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
            // The system bundle exports these packages, so bundles importing them resolve against
            // the class path.
            config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, CLASS_PATH_PACKAGES);
            // Atomos installs the bundles but starts none, so only those in STARTED run, in that
            // order.
            config.put(Atomos.ATOMOS_CONTENT_START, "false");
            // The workspace location; log() reads the log it writes.
            config.put("osgi.instance.area", WORKSPACE.toUri().toString());
            framework = Atomos.newAtomos().newFramework(config);
            framework.start();
            for (String name : STARTED) {
                // A missing bundle throws here, but framework is already set, so a later call
                // skips these starts.
                bundle(name).start();
            }
        }
        return bundle(Activator.getStaticPluginId());
    }

    /** The workspace's log, where the plug-in logs to. */
    public static String log() throws IOException {
        // Files.readString throws NoSuchFileException while nothing has been logged yet.
        return Files.readString(WORKSPACE.resolve(".metadata/.log"));
    }

    /** Waits until no job of this plug-in is waiting, sleeping or running. */
    public static void waitForJobs() throws InterruptedException {
        // find(null) returns every job of the manager. This loop has no timeout: it polls every 50
        // ms until none is left.
        while (Arrays.stream(Job.getJobManager().find(null))
                .anyMatch(job -> job.getClass().getName().startsWith("de.dalrivex."))) {
            Thread.sleep(50);
        }
    }

    private static Bundle bundle(String symbolicName) {
        for (Bundle bundle : framework.getBundleContext().getBundles()) {
            if (symbolicName.equals(bundle.getSymbolicName())) {
                return bundle;
            }
        }
        throw new IllegalStateException("Not installed: " + symbolicName);
    }
}
