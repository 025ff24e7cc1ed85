/*
 * Exercises MetadataProvider's server and cache refreshes and the FetchIdentifiersFromDBProgress
 * job with the connection configured to a dictionary text file. Each test copies the sample
 * dictionary into its own temporary folder, optionally with text replacements, points the
 * dictionary and cache-location system properties at that folder and registers a listener that
 * queues every model handed to it. Tests usually wait for that queue through next(), which polls
 * with a timeout, rather than joining jobs; only jobs scheduled directly are joined.
 * locationProperty and configureDictionary are public and static because MetadataRefreshHelperTest
 * uses them too.
 */
package de.dalrivex.erp.wb.metadata.edp.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalrivex.ceks.jedp.EDPMessage;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.wb.metadata.api.IMetadataRefreshListener;
import de.dalrivex.erp.wb.metadata.edp.Host;
import de.dalrivex.erp.wb.metadata.edp.MetadataProvider;
import de.dalrivex.erp.wb.metadata.edp.SessionWrapper;
import de.dalrivex.erp.wb.metadata.io.MetadataFileIO;
import de.dalrivex.erp.wb.metadata.model.IDatabase;
import de.dalrivex.erp.wb.metadata.model.IGroup;
import de.dalrivex.erp.wb.metadata.model.IInfosystemField;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.erp.wb.metadata.model.ModelUtils;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The refresh jobs through the host and the EDP stand-in, each test on its own copy of the sample
 * dictionary and its own cache file.
 */
public class RefreshJobsTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project's root.
     */
    private static final Path SAMPLE_DICTIONARY = Path.of("stubs", "erp-dictionary.txt");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(Host.TARGET.toFile());

    private final MetadataProvider provider = new MetadataProvider();
    private final BlockingQueue<IMetadata> received = new LinkedBlockingQueue<IMetadata>();
    /**
     * Kept in a field so removedListenerIsNoLongerCalled can check that it stays registered after
     * another listener is removed.
     */
    private final IMetadataRefreshListener listener = refreshed -> received.add(refreshed.getCachedMetadata());
    private Path dictionary;
    private Path cache;

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot();
    }

    @Before
    public void setUp() throws Exception {
        dictionary = folder.getRoot().toPath().resolve("dictionary.txt");
        cache = folder.getRoot().toPath().resolve("metadata.xmi");
        // Without replacements the copy equals the sample dictionary.
        configureDictionary(dictionary);
        System.setProperty(locationProperty(), cache.toString());
        provider.registerRefreshListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(locationProperty());
        System.clearProperty(ConnectionUtils.PROPERTY_DICTIONARY);
    }

    /** The name of the cache location's system property, which MetadataProvider keeps private. */
    public static String locationProperty() throws Exception {
        Field field = MetadataProvider.class.getDeclaredField("PROPERTY_KEY_METADATA_LOCATION");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    /** Writes the sample dictionary, each pair of texts replaced, and configures the connection to it. */
    public static void configureDictionary(Path file, String... replacements) throws IOException {
        String text = Files.readString(SAMPLE_DICTIONARY);
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(file, text);
        System.setProperty(ConnectionUtils.PROPERTY_DICTIONARY, file.toString());
    }

    @Test
    public void refreshFromServerLoadsTheDictionaryAndSavesIt() throws Exception {
        provider.requestRefreshFromServer();
        IMetadata metadata = next();
        // The listener receives the provider's cached model itself, not a copy.
        assertSame(metadata, provider.getCachedMetadata());
        assertEquals(7, metadata.getModelVersion());

        assertEquals(List.of("Kunde", "Teil"), names(metadata.getDatabases()));
        IDatabase customers = metadata.getDatabases().get(0);
        assertEquals(List.of("idno"), names(customers.getKeys()));
        assertEquals(List.of("Kunde", "Lieferant"), names(customers.getGroups()));
        // Groups are keyed "{database}:{group}"; the three keys below are two groups of database 0
        // and one of database 2.
        IGroup customer = metadata.getGroupsById().get("0:1");
        assertSame(customers, customer.getDatabase());
        assertEquals(List.of("swd"), names(customer.getKeys()));
        assertEquals(List.of("descrOperLang", "paymentTerm"), names(customer.getFields()));
        assertEquals(Set.of("0:1", "0:2", "2:1"), metadata.getGroupsById().keySet());

        assertEquals(List.of("is1/UMSATZ", "owis/KDLISTE"),
                metadata.getInfosystems().stream().map(i -> i.getId()).collect(Collectors.toList()));
        assertEquals(List.of(), events(metadata.getInfosystems().get(0).getFields().get(0)));
        List<IInfosystemField> customFields = metadata.getInfosystems().get(1).getFields();
        assertEquals(List.of("button buttonvor before de.example.StartBefore",
                "button buttonnach after de.example.StartAfter"), events(customFields.get(0)));
        assertEquals(List.of("field feldfuell fill de.example.CustomerFill",
                "field feldpruef validation de.example.CustomerCheck", "field feldaus exit de.example.CustomerExit"),
                events(customFields.get(1)));
        // primaryName is read through its EMF feature by name.
        assertEquals("customer", customFields.get(1).eGet(customFields.get(1).eClass().getEStructuralFeature("primaryName")));

        assertEquals(List.of("mask U_ maske buffer:true array:false", "field U_ felder buffer:false array:true",
                "date G_ datum buffer:false array:false"),
                metadata.getGlobalVariables().stream().map(v -> v.getName() + " " + v.getPrefix() + " " + v.getGermanName()
                        + " buffer:" + v.isBufferRelated() + " array:" + v.isArray()).collect(Collectors.toList()));

        // VP1 and VP88 are not in the dictionary: they are skipped, VP0 and VP2 kept.
        assertEquals(List.of("ID0:1", "ID0:2", "ID0", "ID2:1", "ID2", "VP0", "VP2"), names(metadata.getReferences()));
        assertEquals(List.of("Kunde", "Lieferant"), names(metadata.getReferencesByName().get("VP0").getTargets()));
        assertEquals(List.of("Kunde", "Lieferant"), names(metadata.getReferencesByName().get("ID0").getTargets()));

        // EcoreUtil.equals compares structure, so the file written during the refresh must read
        // back to an equal model.
        assertTrue(EcoreUtil.equals(metadata, new MetadataFileIO().readMetadataFromFile(cache.toString())));
    }

    @Test
    public void secondRefreshFetchesOnlyTheGroupsNewerThanTheCache() throws Exception {
        provider.requestRefreshFromServer();
        next();
        // The first pair makes group 0:1's version later; the second adds a field to 0:1 and
        // renames 0:2's field. As strings "2025-01-01" is greater than "2024-03-01", and
        // EDPQuery's "name=value!!" selection compares values that way.
        configureDictionary(dictionary,
                "vgr=1|name=Kunde|class=Customer|versionn=2024-03-01", "vgr=1|name=Kunde|class=Customer|versionn=2025-01-01",
                "field|group=0:2|german=lief|name=vendor|",
                "field|group=0:1|german=neu|name=newField|\nfield|group=0:2|german=lief|name=mainVendor|");
        provider.requestRefreshFromServer();
        IMetadata metadata = next();
        IGroup customer = metadata.getGroupsById().get("0:1");
        assertEquals("2025-01-01", customer.getVersionID());
        assertEquals(List.of("descrOperLang", "paymentTerm", "newField"), names(customer.getFields()));
        // Group 0:2 keeps "vendor" because its version did not change, so its fields are not
        // fetched again.
        assertEquals(List.of("vendor"), names(metadata.getGroupsById().get("0:2").getFields()));
    }

    @Test
    public void refreshFromServerWithoutConnectionFails() throws Exception {
        // setUp set the property; clearing it makes the request throw at once instead of
        // scheduling a job.
        System.clearProperty(ConnectionUtils.PROPERTY_DICTIONARY);
        try {
            provider.requestRefreshFromServer();
            fail("no ConnectionException");
        } catch (ConnectionException e) {
            assertEquals("No default connection found!", e.getMessage());
        }
        // Confirms that no job still delivers a model after the failure.
        Host.waitForJobs();
        assertTrue(received.isEmpty());
    }

    @Test
    public void refreshFromCacheReadsTheSavedModelAndRejectsBrokenOutdatedOrMissingOnes() throws Exception {
        provider.requestRefreshFromServer();
        IMetadata saved = next();
        provider.requestRefreshFromCache();
        IMetadata read = next();
        // Reading the cache yields a new object structurally equal to the saved one.
        assertNotSame(saved, read);
        assertTrue(EcoreUtil.equals(saved, read));
        // Index 5 is "VP0"; its first target resolving to database "Kunde" shows that references
        // between objects survive reading.
        assertEquals("Kunde", read.getReferences().get(5).getTargets().get(0).getDatabase().getName());

        MetadataFileIO io = new MetadataFileIO();
        // Mutates the provider's cached model and rewrites the file with it, so each case changes
        // only one property.
        saved.setBroken(true);
        io.saveMetadataToFile(cache.toString(), saved);
        assertEmpty(refreshFromCache());
        assertTrue(Host.log().contains("Cache is broken!"));

        saved.setBroken(false);
        saved.setModelVersion(6);
        io.saveMetadataToFile(cache.toString(), saved);
        assertEmpty(refreshFromCache());
        assertTrue(Host.log().contains("Cache has old model version: expected 7 but found 6."));

        Files.delete(cache);
        // A missing file also yields an empty model; this case checks no log text.
        assertEmpty(refreshFromCache());
    }

    @Test
    public void removedListenerIsNoLongerCalled() throws Exception {
        BlockingQueue<IMetadata> removedReceived = new LinkedBlockingQueue<IMetadata>();
        IMetadataRefreshListener removed = refreshed -> removedReceived.add(refreshed.getCachedMetadata());
        provider.registerRefreshListener(removed);
        assertTrue(provider.isRegistered(removed));
        provider.removeRefreshListener(removed);
        assertTrue(!provider.isRegistered(removed) && provider.isRegistered(listener));
        // No server refresh ran and the cache file is absent, so the refresh delivers an empty
        // model, which is still enough to reach the listeners.
        provider.requestRefreshFromCache();
        next();
        assertTrue(removedReceived.isEmpty());
    }

    @Test
    public void refusedToDoListEndsInAnErrorAndCacheLocationFollowsTheProperty() throws Exception {
        // A null callback; the test calls refreshMetadata directly with a session whose
        // getNewGroups fails, instead of scheduling the job.
        FetchIdentifiersFromDBProgress fetch = new FetchIdentifiersFromDBProgress(null, ModelUtils.emptyMetadataPreSetup());
        IStatus status = fetch.refreshMetadata(new SessionWrapper(null) {
            @Override
            public Map<String, String> getNewGroups(String newestVersionID) throws InvalidQueryException {
                throw new InvalidQueryException(new EDPMessage("refused by the server"));
            }
        }, new NullProgressMonitor());
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertTrue(status.getMessage().contains("refused by the server"));
        // newMetadata is read directly, as this test lives in the job's package.
        assertEmpty(fetch.newMetadata);

        assertEquals(cache.toString(), provider.getMetadataLocation());
        System.clearProperty(locationProperty());
        // Without the property the location falls back to metadata.xmi in the workspace.
        assertEquals(Host.WORKSPACE.resolve("metadata.xmi").toString(), provider.getMetadataLocation());
    }

    @Test
    public void canceledRefreshHandsTheOldModelOnceAndNeedsNoCallback() throws Exception {
        // Cancels each job as its load begins, the way the progress view's cancel button does.
        Job.getJobManager().setProgressProvider(new ProgressProvider() {
            @Override
            public IProgressMonitor createMonitor(Job job) {
                return new NullProgressMonitor() {
                    @Override
                    public void beginTask(String name, int totalWork) {
                        job.cancel();
                    }
                };
            }
        });
        try {
            IMetadata old = ModelUtils.emptyMetadataPreSetup();
            FetchIdentifiersFromDBProgress fetch = new FetchIdentifiersFromDBProgress(received::add, old);
            fetch.schedule();
            fetch.join();
            assertEquals(IStatus.CANCEL, fetch.getResult().getSeverity());
            // With a callback the old model arrives exactly once; List.copyOf snapshots the queue
            // for the comparison.
            assertEquals(List.of(old), List.copyOf(received));

            // The same cancellation with a null callback must still end in CANCEL.
            fetch = new FetchIdentifiersFromDBProgress(null, old);
            fetch.schedule();
            fetch.join();
            assertEquals(IStatus.CANCEL, fetch.getResult().getSeverity());
        } finally {
            Job.getJobManager().setProgressProvider(null);
        }
    }

    private IMetadata next() throws InterruptedException {
        // Returns null after 60 seconds without a refresh, which fails with the message below.
        IMetadata metadata = received.poll(60, TimeUnit.SECONDS);
        assertNotNull("no refresh reached the listener", metadata);
        return metadata;
    }

    private IMetadata refreshFromCache() throws InterruptedException {
        provider.requestRefreshFromCache();
        return next();
    }

    private static void assertEmpty(IMetadata metadata) {
        assertTrue(metadata.getDatabases().isEmpty() && metadata.getInfosystems().isEmpty());
        // A model loaded from the dictionary has version 7, so this also rules out a loaded model
        // that merely lacks databases and infosystems.
        assertNotEquals(7, metadata.getModelVersion());
    }

    /**
     * Reads each object's "name" feature through EMF, so one helper serves databases, groups,
     * keys, fields and references.
     */
    private static List<Object> names(List<? extends EObject> objects) {
        return objects.stream().map(o -> o.eGet(o.eClass().getEStructuralFeature("name"))).collect(Collectors.toList());
    }

    private static List<String> events(IInfosystemField field) {
        // Formats each event as "type name methodType class", the form the expected strings in the
        // first test use.
        return field.getEvents().stream()
                .map(e -> e.getType() + " " + e.getName() + " " + e.getMethodType() + " " + e.getRegisteredClass())
                .collect(Collectors.toList());
    }
}
