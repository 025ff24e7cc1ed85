package de.dalrivex.erp.wb.metadata.model;

public class ModelUtils {

    /** The one model version that a cache is read and refreshed in. */
    public static final int MODEL_VERSION = 7;

    /** An empty model of the current model version. */
    public static IMetadata emptyMetadataPreSetup() {
        IMetadata metadata = ModelFactory.eINSTANCE.createIMetadata();
        // The version is set right away, so this model counts as current.
        metadata.setModelVersion(MODEL_VERSION);
        return metadata;
    }

    /** An empty model whose model version is unknown, so the next fetch is a full one. */
    public static IMetadata emptyMetadataNoVersionKnown() {
        return ModelFactory.eINSTANCE.createIMetadata();
    }

    /**
     * For example, database 3 and group 12 give "3:12".
     */
    public static String createGroupID(int databaseNumber, int groupNumber) {
        return databaseNumber + ":" + groupNumber;
    }

    public static String createInfosystemID(IInfosystem infosystem) {
        // Neither value may be null. Surrounding blanks are trimmed, so " A " and "B" give "A/B".
        return infosystem.getWorkingDir().trim() + "/" + infosystem.getSearchWord().trim();
    }
}
