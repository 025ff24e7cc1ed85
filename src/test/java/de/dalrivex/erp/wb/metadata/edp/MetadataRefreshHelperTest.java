/*
 * Calls MetadataRefreshHelper.requestRefresh on the test thread while an SWT timer on the same
 * display answers its dialogs: every 50 ms it records each visible shell's title and label texts
 * and presses the button whose data equals the wanted dialog id. Before each call, setUp points
 * the cache-location and dictionary system properties at a fresh temporary folder and registers a
 * listener that queues every refreshed model; tearDown clears both properties. The host must be
 * booted before the display is created, which setUpClass does once per class.
 */
package de.dalrivex.erp.wb.metadata.edp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.dalrivex.erp.wb.metadata.edp.i18n.Messages;
import de.dalrivex.erp.wb.metadata.edp.internal.RefreshJobsTest;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The refresh helper's dialogs, answered from code on a display of the test thread.
 */
public class MetadataRefreshHelperTest {

    /**
     * Shared by every test of the class; timer runnables on it run only while this thread
     * dispatches events, as the helper's modal dialogs do inside requestRefresh.
     */
    private static Display display;

    /**
     * Holds each test's cache file and dictionary copy, under the build's target directory, so no
     * test reads another's cache.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder(Host.TARGET.toFile());

    private final MetadataProvider provider = new MetadataProvider();
    /**
     * Filled by the listener from setUp, possibly from a job's thread, hence a blocking queue that
     * can be polled with a timeout.
     */
    private final BlockingQueue<IMetadata> refreshed = new LinkedBlockingQueue<IMetadata>();
    /** Each dialog answered: its title and its texts. */
    private final List<String> dialogs = new ArrayList<String>();

    @BeforeClass
    public static void setUpClass() throws Exception {
        Host.boot();
        display = new Display();
    }

    @AfterClass
    public static void tearDownClass() {
        display.dispose();
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(RefreshJobsTest.locationProperty(), folder.getRoot() + "/metadata.xmi");
        RefreshJobsTest.configureDictionary(folder.getRoot().toPath().resolve("dictionary.txt"));
        // The listener queues the model the provider has cached at the time of the callback.
        provider.registerRefreshListener(refreshedProvider -> refreshed.add(refreshedProvider.getCachedMetadata()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(RefreshJobsTest.locationProperty());
        System.clearProperty(ConnectionUtils.PROPERTY_DICTIONARY);
    }

    @Test
    public void okRefreshesFromTheServer() throws Exception {
        requestRefreshAnswering(IDialogConstants.OK_ID);
        // The recorder joins title and texts with ":", and texts() starts with a space, so "Title"
        // with one label "Message" is recorded as "Title: Message".
        assertEquals(List.of(Messages.metadata_provider_connection_changed_title + ": "
                + Messages.metadata_provider_connection_changed_message), dialogs);
        // The refresh runs in a job after the dialog closes, so this waits up to 60 seconds; the
        // sample dictionary holds two databases.
        IMetadata metadata = refreshed.poll(60, TimeUnit.SECONDS);
        assertNotNull(metadata);
        assertEquals(2, metadata.getDatabases().size());
    }

    @Test
    public void cancelDoesNotRefresh() throws Exception {
        requestRefreshAnswering(IDialogConstants.CANCEL_ID);
        assertEquals(1, dialogs.size());
        // Waits for every job of the plug-in, so a refresh started in spite of the cancel would
        // already have reached the queue.
        Host.waitForJobs();
        assertTrue(refreshed.isEmpty());
    }

    @Test
    public void okWithoutConnectionShowsAndLogsTheError() throws Exception {
        // Undoes the property setUp just set, so finding the connection fails after OK is pressed.
        System.clearProperty(ConnectionUtils.PROPERTY_DICTIONARY);
        requestRefreshAnswering(IDialogConstants.OK_ID);
        // Index 1: the error dialog opens after the first, confirming dialog has been answered.
        assertEquals(Messages.metadata_provider_connection_error_title + ": No default connection found!", dialogs.get(1));
        String log = Host.log();
        assertTrue(log.contains(", No default connection found!"));
    }

    /** Calls the helper, pressing the button of each dialog it opens. */
    private void requestRefreshAnswering(int buttonId) {
        // The runnable re-arms itself each time, so it also answers a dialog that opens only after
        // an earlier one has closed.
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible()) {
                        dialogs.add(shell.getText() + ":" + texts(shell));
                        press(shell, buttonId);
                    }
                }
                display.timerExec(50, this);
            }
        };
        // Armed before the call, because requestRefresh blocks in the dialog's event loop until
        // the dialog is answered.
        display.timerExec(50, answer);
        new MetadataRefreshHelper().requestRefresh(provider);
        // A negative delay cancels the pending runnable; without this it would keep firing into
        // later tests.
        display.timerExec(-1, answer);
    }

    /**
     * Collects label texts depth-first, each non-empty one preceded by a space; a shell with
     * labels "A", "" and "B" gives " A B".
     */
    private static String texts(Control control) {
        String texts = control instanceof Label ? ((Label) control).getText() : "";
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                String childTexts = texts(child);
                texts += childTexts.isEmpty() ? "" : " " + childTexts;
            }
        }
        return texts;
    }

    /**
     * Depth-first search for the first button whose data is the given id, which is how JFace
     * dialogs tag their buttons; the Selection event runs the button's listeners as a click would.
     */
    private static boolean press(Control control, int buttonId) {
        if (control instanceof Button && Integer.valueOf(buttonId).equals(control.getData())) {
            control.notifyListeners(SWT.Selection, new Event());
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (press(child, buttonId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
