/*
 * Reads and writes the metadata model as an XMI file through EMF. Each call builds a fresh
 * ResourceSet that maps NS_URI to the model's EPackage, so loading creates objects through
 * ModelFactory. EMF runtime failures are rethrown as IOExceptions that name the path.
 */
package de.dalrivex.erp.wb.metadata.io;

import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.erp.wb.metadata.model.ModelFactory;

import java.io.IOException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Reads and writes the metadata model as an XMI file.
 */
public class MetadataFileIO {

    public IMetadata readMetadataFromFile(String path) throws IOException {
        Resource resource = createResource(path);
        try {
            resource.load(null);
            // The first root is taken as the model. A resource with no contents, or a root of
            // another type, throws a RuntimeException, which is reported as an IOException.
            return (IMetadata) resource.getContents().get(0);
        } catch (RuntimeException e) {
            throw new IOException("Cannot read metadata from " + path, e);
        }
    }

    public void saveMetadataToFile(String path, IMetadata metadata) throws IOException {
        Resource resource = createResource(path);
        // EMF keeps a root object in one resource at a time, so this moves the model out of any
        // resource it was in before.
        resource.getContents().add(metadata);
        try {
            resource.save(null);
        } catch (RuntimeException e) {
            throw new IOException("Cannot save metadata to " + path, e);
        }
    }

    private Resource createResource(String path) {
        ResourceSet resourceSet = new ResourceSetImpl();
        resourceSet.getPackageRegistry().put(ModelFactory.NS_URI, ModelFactory.eINSTANCE.getEPackage());
        Resource resource = new XMIResourceImpl(URI.createFileURI(path));
        resourceSet.getResources().add(resource);
        return resource;
    }
}
