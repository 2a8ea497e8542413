package com.calvitro.ps.tsv.extended.service;

import de.hybris.bootstrap.config.ExtensionInfo;
import de.hybris.bootstrap.typesystem.YTypeSystem;

import java.io.File;
import java.util.List;

/**
 * Reads a platform home's extensions and type system.
 */
public interface PlatformService {

	/**
	 * Loads the extensions and the type system of the platform whose bin/platform folder is given.
	 */
	void init(File platformHome);

	List<File> getItemsXmlFiles(boolean includeTemplates, boolean includePlatform);

	List<ExtensionInfo> getProjectExtensions();

	List<ExtensionInfo> getTemplateExtensions();

	List<ExtensionInfo> getPlatformExtensions();

	YTypeSystem getTypeSystem();
}
