package de.dalrivex.erp.wb.metadata.edp;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    private static final String STATIC_PLUGIN_ID = "de.dalrivex.erp.wb.metadata.edp";
    /**
     * Set by the constructor and cleared in stop, so getDefault returns null before start or after
     * stop.
     */
    private static Activator plugin;

    public Activator() {
        plugin = this;
    }

    /**
     * Returns the shared instance.
     */
    public static Activator getDefault() {
        return plugin;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static String getStaticPluginId() {
        return STATIC_PLUGIN_ID;
    }

    /**
     * Unlike getStaticPluginId, this needs a running plugin and throws NullPointerException after
     * stop.
     */
    public static String getPluginId() {
        return getDefault().getBundle().getSymbolicName();
    }

    /**
     * Logs the given string with severity INFO.
     * 
     * @param message
     *            the message to be logged
     */
    public static void logInfo(String message) {
        // Each message is prefixed with the bundle version and ", "; for example, version 1.0.0
        // and "x" give "1.0.0, x".
        IStatus status = new Status(IStatus.INFO, getDefault().getBundle().getSymbolicName(),
                String.valueOf(getDefault().getBundle().getVersion()) + ", " + message);
        // Every logging method dereferences getDefault, so logging after stop throws
        // NullPointerException.
        getDefault().getLog().log(status);
    }

    /**
     * Logs the given string with severity WARNING.
     * 
     * @param message
     *            the message to be logged
     */
    public static void logWarning(String message) {
        IStatus status = new Status(IStatus.WARNING, getDefault().getBundle().getSymbolicName(),
                String.valueOf(getDefault().getBundle().getVersion()) + ", " + message);
        getDefault().getLog().log(status);
    }

    /**
     * Logs the given string without an exception with severity ERROR.
     * 
     * @param message
     *            the message to be logged
     */
    public static void logError(String message) {
        IStatus status = new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(),
                String.valueOf(getDefault().getBundle().getVersion()) + ", " + message);
        getDefault().getLog().log(status);
    }

    /**
     * Logs the given string and exception with severity ERROR.
     * 
     * @param message
     *            the message to be logged
     * @param exception
     *            the exception to be logged
     */
    public static void logError(String message, Throwable exception) {
        IStatus status = new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(),
                String.valueOf(getDefault().getBundle().getVersion()) + ", " + message, exception);
        getDefault().getLog().log(status);
    }

}
