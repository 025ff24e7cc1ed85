/*
 * Boots the plug-in's bundle through Host and checks, in one test, that the Activator is active
 * and bound to its bundle and that logError writes message and cause to the workspace log. It also
 * checks that stop clears the default instance and that start sets it again.
 */
package de.dalrivex.erp.wb.metadata.edp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.osgi.framework.Bundle;

public class ActivatorTest {

    @Test
    public void startsInTheHostLogsToTheWorkspaceAndClearsOnStop() throws Exception {
        Bundle bundle = Host.boot();
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertSame(bundle, Activator.getDefault().getBundle());
        assertEquals("de.dalrivex.erp.wb.metadata.edp", Activator.getPluginId());

        Activator.logError("activator test message", new IllegalStateException("activator test cause"));
        String log = Host.log();
        // Expects the bundle version, a comma and then the message after the !MESSAGE tag.
        assertTrue(log.contains("!MESSAGE " + bundle.getVersion() + ", activator test message"));
        assertTrue(log.contains("IllegalStateException: activator test cause"));

        bundle.stop();
        assertNull(Activator.getDefault());
        bundle.start();
        assertNotNull(Activator.getDefault());
    }
}
