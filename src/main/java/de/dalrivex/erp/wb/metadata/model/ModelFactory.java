/*
 * Builds the model's EPackage in code and serves as its EFactory, so EMF paths that create
 * objects, such as XMI loading or copying, yield the typed classes. Field initializers register
 * each EClass with a constructor in declaration order. The constructor then names the package,
 * adds the FieldType enum and the classes, and gives each class its attributes and references.
 * create looks up the constructor by EClass and binds the new object to that class; the createI
 * methods are typed shortcuts. Only Metadata adds state outside EMF: three maps that are never
 * saved.
 */
package de.dalrivex.erp.wb.metadata.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of the metadata model. It builds the model's {@link EPackage}, so that a copy or a
 * loaded file gives back the typed objects.
 */
public class ModelFactory extends EFactoryImpl {

    /**
     * The namespace under which MetadataFileIO registers this package when reading and writing XMI
     * files.
     */
    public static final String NS_URI = "http://www.dalrivex.de/erp/wb/metadata";

    private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;
    private static final EClassifier STRING = EcorePackage.Literals.ESTRING;
    private static final EClassifier INT = EcorePackage.Literals.EINT;
    private static final EClassifier BOOLEAN = EcorePackage.Literals.EBOOLEAN;

    /**
     * Declared after ECORE and the type constants because static fields initialize in order and
     * the constructor already uses them. Declared earlier, it would see them as null.
     */
    public static final ModelFactory eINSTANCE = new ModelFactory();

    /**
     * Instance fields initialize in textual order before the constructor body, so this map must
     * come before the eClass calls that fill it. LinkedHashMap keeps that order, which becomes the
     * order of the classes in the package.
     */
    private final Map<EClass, Supplier<DynamicEObjectImpl>> constructors = new LinkedHashMap<EClass, Supplier<DynamicEObjectImpl>>();
    /**
     * Kept as a field so createFromString can recognize this data type by identity.
     */
    private final EEnum fieldType = ECORE.createEEnum();
    /**
     * Each call only creates a named, empty EClass and records its constructor; features are added
     * in the constructor.
     */
    private final EClass metadata = eClass("Metadata", Metadata::new);
    private final EClass database = eClass("Database", Database::new);
    private final EClass group = eClass("Group", Group::new);
    private final EClass key = eClass("Key", Key::new);
    private final EClass databaseField = eClass("DatabaseField", DatabaseField::new);
    private final EClass infosystem = eClass("Infosystem", Infosystem::new);
    private final EClass infosystemField = eClass("InfosystemField", InfosystemField::new);
    private final EClass event = eClass("Event", Event::new);
    private final EClass globalVariable = eClass("GlobalVariable", GlobalVariable::new);
    private final EClass reference = eClass("Reference", Reference::new);

    private ModelFactory() {
        EPackage ePackage = ECORE.createEPackage();
        ePackage.setName("metadata");
        ePackage.setNsPrefix("metadata");
        ePackage.setNsURI(NS_URI);
        // Linking the factory makes EMF call create on this instance whenever it builds objects of
        // these classes, for example while loading XMI.
        ePackage.setEFactoryInstance(this);

        fieldType.setName("FieldType");
        fieldType.setInstanceClass(IFieldType.class);
        for (IFieldType type : IFieldType.values()) {
            EEnumLiteral literal = ECORE.createEEnumLiteral();
            literal.setName(type.getName());
            literal.setValue(type.getValue());
            literal.setLiteral(type.getLiteral());
            // setInstance ties each literal to its Java constant, so EMF hands back IFieldType
            // values rather than generic literals.
            literal.setInstance(type);
            fieldType.getELiterals().add(literal);
        }
        ePackage.getEClassifiers().add(fieldType);
        // Adds the classes in the order of the field declarations: Metadata, Database, Group, Key
        // and so on.
        ePackage.getEClassifiers().addAll(constructors.keySet());

        contains(metadata, "databases", database);
        contains(metadata, "infosystems", infosystem);
        contains(metadata, "globalVariables", globalVariable);
        contains(metadata, "references", reference);
        attribute(metadata, "modelVersion", INT);
        attribute(metadata, "broken", BOOLEAN);

        attributes(database, STRING, "name", "className");
        attributes(database, INT, "number");
        attributes(database, BOOLEAN, "custom", "configured");
        contains(database, "keys", key);
        // The groups reference is kept so it can be paired with the group's back link below.
        EReference groups = contains(database, "groups", group);

        attributes(group, STRING, "name", "className", "versionID");
        attributes(group, INT, "number");
        // A Group's back link to its database: transient, so it is not written to XMI, and paired
        // with groups in both directions, so changing either side updates the other.
        EReference container = reference(group, "database", database);
        // reference() makes every reference unbounded, so the back link is narrowed to a single
        // value.
        container.setUpperBound(1);
        container.setTransient(true);
        container.setEOpposite(groups);
        groups.setEOpposite(container);
        contains(group, "keys", key);
        contains(group, "fields", databaseField);

        attributes(key, STRING, "name", "germanName");

        attributes(databaseField, STRING, "name", "germanName", "description", "erpType", "primaryName");
        attributes(databaseField, BOOLEAN, "table", "alias", "skip");

        attributes(infosystem, STRING, "searchWord", "workingDir", "className", "description", "identNo", "versionID");
        attributes(infosystem, BOOLEAN, "custom");
        contains(infosystem, "fields", infosystemField);

        attributes(infosystemField, STRING, "name", "germanName", "description", "erpType", "primaryName");
        attributes(infosystemField, BOOLEAN, "table");
        contains(infosystemField, "events", event);

        attribute(event, "type", fieldType);
        attributes(event, STRING, "name", "methodType", "registeredClass");

        attributes(globalVariable, STRING, "name", "germanName", "prefix", "erpType", "description");
        attributes(globalVariable, BOOLEAN, "bufferRelated", "array");

        attributes(reference, STRING, "name");
        // targets is not a containment, so a reference points at groups owned by databases instead
        // of holding its own copies.
        reference(reference, "targets", group);
    }

    private EClass eClass(String name, Supplier<DynamicEObjectImpl> constructor) {
        EClass eClass = ECORE.createEClass();
        eClass.setName(name);
        constructors.put(eClass, constructor);
        return eClass;
    }

    /**
     * Leaves EMF's default upper bound of 1, so every attribute is single-valued.
     */
    private static EAttribute attribute(EClass owner, String name, EClassifier type) {
        EAttribute attribute = ECORE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        owner.getEStructuralFeatures().add(attribute);
        return attribute;
    }

    private static void attributes(EClass owner, EClassifier type, String... names) {
        for (String name : names) {
            attribute(owner, name, type);
        }
    }

    private static EReference reference(EClass owner, String name, EClass type) {
        EReference reference = ECORE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setUpperBound(EReference.UNBOUNDED_MULTIPLICITY);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }

    /**
     * Containment makes the owner hold the children: they are saved nested inside it, and each
     * object sits in at most one container.
     */
    private static EReference contains(EClass owner, String name, EClass type) {
        EReference reference = reference(owner, name, type);
        reference.setContainment(true);
        return reference;
    }

    @Override
    public EObject create(EClass eClass) {
        // An EClass not made by this factory has no entry, so get returns null and the call throws
        // a NullPointerException. eSetClass gives the object the features that the name-based
        // accessors look up.
        DynamicEObjectImpl object = constructors.get(eClass).get();
        object.eSetClass(eClass);
        return object;
    }

    @Override
    public Object createFromString(EDataType eDataType, String literal) {
        // FieldType text goes through IFieldType.get, so "button" gives BUTTON and unknown text
        // gives null. Other data types, such as EString and EInt, use EMF's default conversion.
        return eDataType == fieldType ? IFieldType.get(literal) : super.createFromString(eDataType, literal);
    }

    /**
     * The cast holds because each EClass's constructor builds the private class that implements
     * the matching interface.
     */
    public IMetadata createIMetadata() {
        return (IMetadata) create(metadata);
    }

    public IDatabase createIDatabase() {
        return (IDatabase) create(database);
    }

    public IGroup createIGroup() {
        return (IGroup) create(group);
    }

    public IKey createIKey() {
        return (IKey) create(key);
    }

    public IDatabaseField createIDatabaseField() {
        return (IDatabaseField) create(databaseField);
    }

    public IInfosystem createIInfosystem() {
        return (IInfosystem) create(infosystem);
    }

    public IInfosystemField createIInfosystemField() {
        return (IInfosystemField) create(infosystemField);
    }

    public IEvent createIEvent() {
        return (IEvent) create(event);
    }

    public IGlobalVariable createIGlobalVariable() {
        return (IGlobalVariable) create(globalVariable);
    }

    public IReference createIReference() {
        return (IReference) create(reference);
    }

    /**
     * The only class with state beyond EMF features: three maps not declared in the EClass. They
     * are never saved and start empty, including after a load, until MetadataSetupHelper fills
     * them.
     */
    private static class Metadata extends DynamicEObjectImpl implements IMetadata {
        private final Map<String, IGroup> groupsById = new HashMap<String, IGroup>();
        private final Map<String, IInfosystem> infosystemsById = new HashMap<String, IInfosystem>();
        private final Map<String, IReference> referencesByName = new HashMap<String, IReference>();

        @Override
        public Map<String, IGroup> getGroupsById() {
            return groupsById;
        }

        @Override
        public Map<String, IInfosystem> getInfosystemsById() {
            return infosystemsById;
        }

        @Override
        public Map<String, IReference> getReferencesByName() {
            return referencesByName;
        }
    }

    /**
     * This class and the ones below add nothing: all values live in DynamicEObjectImpl and are
     * reached through the interfaces' default methods.
     */
    private static class Database extends DynamicEObjectImpl implements IDatabase {
    }

    private static class Group extends DynamicEObjectImpl implements IGroup {
    }

    private static class Key extends DynamicEObjectImpl implements IKey {
    }

    private static class DatabaseField extends DynamicEObjectImpl implements IDatabaseField {
    }

    private static class Infosystem extends DynamicEObjectImpl implements IInfosystem {
    }

    private static class InfosystemField extends DynamicEObjectImpl implements IInfosystemField {
    }

    private static class Event extends DynamicEObjectImpl implements IEvent {
    }

    private static class GlobalVariable extends DynamicEObjectImpl implements IGlobalVariable {
    }

    private static class Reference extends DynamicEObjectImpl implements IReference {
    }
}
