/*
 * Holds the localized user-facing texts for loading, fetching and saving identifier metadata and
 * for metadata provider connection notices, as public static strings. Eclipse NLS fills them once,
 * when the class is first initialized, from a properties bundle. Callers then read the fields
 * directly, with no lookup method.
 */
package de.dalrivex.erp.wb.metadata.edp.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages {
	/**
	 * Base name of the properties bundle, resolved on the classpath to messages.properties plus
	 * any locale-specific variants such as a German one.
	 */
	private static final String BUNDLE_NAME = "de.dalrivex.erp.wb.metadata.edp.i18n.messages";
	/**
	 * NLS assigns values by reflection, matching each public static String field name to a bundle
	 * key, so renaming a field also requires renaming its key.
	 */
	public static String FetchIdentifiersFromDBProgress_0;
	public static String FetchIdentifiersFromDBProgress_1;
	public static String FetchIdentifiersFromDBProgress_10;
	public static String FetchIdentifiersFromDBProgress_11;
	public static String FetchIdentifiersFromDBProgress_12;
	public static String FetchIdentifiersFromDBProgress_13;
	public static String FetchIdentifiersFromDBProgress_14;
	public static String FetchIdentifiersFromDBProgress_15;
	public static String FetchIdentifiersFromDBProgress_16;
	public static String FetchIdentifiersFromDBProgress_loading_databases;
	public static String FetchIdentifiersFromDBProgress_error_loading_databases;
	public static String FetchIdentifiersFromDBProgress_error_loading_keys;
	public static String FetchIdentifiersFromDBProgress_2;
	public static String FetchIdentifiersFromDBProgress_error_loading_groups;
	public static String FetchIdentifiersFromDBProgress_error_loading_keys_for;
	public static String FetchIdentifiersFromDBProgress_error_loading_fields;
	public static String FetchIdentifiersFromDBProgress_finished_loading_databases;
	public static String FetchIdentifiersFromDBProgress_could_not_load_all_databases;
	public static String FetchIdentifiersFromDBProgress_3;
	public static String FetchIdentifiersFromDBProgress_4;
	public static String FetchIdentifiersFromDBProgress_5;
	public static String FetchIdentifiersFromDBProgress_6;
	public static String FetchIdentifiersFromDBProgress_7;
	public static String FetchIdentifiersFromDBProgress_8;
	public static String FetchIdentifiersFromDBProgress_9;
	public static String LoadIdentifiersFromDiscProgress_loading_metadata_cache;
	public static String LoadIdentifiersFromDiscProgress_finished;
	public static String LoadIdentifiersFromDiscProgress_load_identifiers;
	public static String LoadIdentifiersFromDiscProgress_init_structure;
	public static String LoadIdentifiersFromDiscProgress_building_database_index;
	public static String LoadIdentifiersFromDiscProgress_building_infosystem_index;
	public static String SaveIdentifiersToDiscProgress_0;
	public static String SaveIdentifiersToDiscProgress_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * These fields come after the static block but have no initializers, so the values NLS assigns
	 * stay in place; adding an initializer here would overwrite the loaded text.
	 */
	public static String metadata_provider_connection_changed_title;
	public static String metadata_provider_connection_changed_message;
	public static String metadata_provider_connection_error_title;
	
}
