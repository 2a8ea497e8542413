/*
 * Builds a view of a Hybris platform from its home directory and keeps it for later queries. init
 * reads env.properties into a SystemConfig and PlatformConfig and takes the extensions in build
 * order. It drops entries lacking a name or directory and sorts the rest into template, platform
 * and project lists. It then puts each extension's resources, server jar and classes onto the
 * classpath and parses its items.xml and advanced-deployment.xml into a YTypeSystem. The getters
 * return what init stored, so they are empty or null until init has run.
 */
package com.calvitro.ps.tsv.extended.service.impl;

import com.calvitro.ps.tsv.extended.ExtendedYTypeSystem;
import com.calvitro.ps.tsv.extended.service.PlatformService;
import com.calvitro.ps.tsv.extended.utils.ClassPathUtils;

import de.hybris.bootstrap.config.ExtensionInfo;
import de.hybris.bootstrap.config.PlatformConfig;
import de.hybris.bootstrap.config.SystemConfig;
import de.hybris.bootstrap.typesystem.YExtension;
import de.hybris.bootstrap.typesystem.YTypeSystem;
import de.hybris.bootstrap.typesystem.YTypeSystemLoader;
import de.hybris.bootstrap.typesystem.xml.HybrisTypeSystemParser;
import de.hybris.bootstrap.xml.ParseAbortException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformServiceImpl implements PlatformService {

	/**
	 * Set only as the last step of init, so an exception anywhere in init leaves it false.
	 */
	boolean initialized = false;

	private YTypeSystem typeSystem;

	/**
	 * Filled by assignExtensions in build order; each kept extension lands in exactly one of these
	 * three lists.
	 */
	private List<ExtensionInfo> projectExtensions = new LinkedList<ExtensionInfo>();
	private List<ExtensionInfo> platformExtensions = new LinkedList<ExtensionInfo>();
	private List<ExtensionInfo> templateExtensions = new LinkedList<ExtensionInfo>();

	private File platformHome;

	private static final Logger LOG = LoggerFactory.getLogger(PlatformServiceImpl.class);

	@Override
	public void init(File platformHome) {
		LOG.info("Init Hybris type system");

		this.platformHome = platformHome;

		final Hashtable<String, String> props = loadProperties(platformHome);
		final SystemConfig sysConfig = SystemConfig.getInstanceByProps(props);
		final PlatformConfig platformConfig = PlatformConfig.getInstance(sysConfig);

		// Build order is kept through filtering and assignment, and the type system is parsed in
		// this order.
		final List<ExtensionInfo> allExtensions = platformConfig.getExtensionInfosInBuildOrder();
		final List<ExtensionInfo> hybrisExtensions = filterHybrisExtensions(allExtensions);

		assignExtensions(hybrisExtensions);

		// Classpath entries for every kept extension are added before the type system is parsed.
		initClassloader(hybrisExtensions);

		typeSystem = loadViaClassLoader(hybrisExtensions, false);

		initialized = true;
	}

	/**
	 * Keeps the input order and only drops entries rejected by isHybrisExtension.
	 */
	private List<ExtensionInfo> filterHybrisExtensions(final List<ExtensionInfo> allExtensions) {
		final List<ExtensionInfo> filteredExtensions = new ArrayList<ExtensionInfo>();

		for (final ExtensionInfo info : allExtensions) {
			if (!isHybrisExtension(info))
				continue;

			filteredExtensions.add(info);

		}

		return filteredExtensions;
	}

	/**
	 * The template test runs first, so an extension under bin/platform that also has
	 * extgen.properties and a "y" name counts as a template, not a platform extension.
	 */
	protected void assignExtensions(final List<ExtensionInfo> allExtensions) {
		for (final ExtensionInfo info : allExtensions) {
			if (isTemplate(info)) {
				templateExtensions.add(info);
			} else if (isPlatformExtension(info)) {
				platformExtensions.add(info);
			} else {
				projectExtensions.add(info);
			}
		}

	}

	/**
	 * Rejects a null entry, a null name or a null directory; each later step calls getName and
	 * getExtensionDirectory without further null checks.
	 */
	private boolean isHybrisExtension(final ExtensionInfo info) {
		if (info == null) {
			LOG.info("Excluding non-hybris extension: " + info);
			return false;
		}

		if (info.getName() == null) {
			LOG.info("Excluding non-hybris extension: " + info);
			return false;
		}

		if (info.getExtensionDirectory() == null) {
			LOG.info("Excluding non-hybris extension: " + info);
			return false;
		}
		return true;
	}

	protected boolean isPlatformExtension(final ExtensionInfo extensionInfo) {
		final String path = extensionInfo.getExtensionDirectory().getAbsolutePath();
		// Uses > 0 rather than >= 0, so a match must start after the first character;
		// "/h/bin/platform/ext/core" qualifies.
		return path.indexOf("bin" + File.separator + "modules") > 0 || path.indexOf("bin" + File.separator + "platform") > 0;
	}

	protected boolean isTemplate(final ExtensionInfo extensionInfo) {
		final File extGen = new File(extensionInfo.getExtensionDirectory().getAbsolutePath() + File.separator + "extgen.properties");
		// Both conditions are needed: a directory with extgen.properties but a name like "core" is
		// not a template, while "ystorefront" with that file is.
		return extGen.exists() && extensionInfo.getName().startsWith("y");
	}

	/**
	 * Use the env.properties to setup the data
	 *
	 */
	private Hashtable<String, String> loadProperties(final File platformHome) {
		final Hashtable<String, String> props = new Hashtable<String, String>();
		// Put first, so an env.properties key named platformhome overwrites it in the loop below.
		props.put("platformhome", platformHome.getAbsolutePath());

		final Properties properties = new Properties();
		// Any failure, including a missing env.properties, becomes an IllegalArgumentException
		// that keeps the cause.
		try (final InputStream in = new FileInputStream(platformHome.getAbsolutePath() + "/env.properties")) {
			properties.load(in);
		} catch (final Exception e) {
			throw new IllegalArgumentException("Failed to load the properties for this platform", e);
		}

		for (final Map.Entry<Object, Object> prop : properties.entrySet()) {
			// Only the literal ${platformhome} is replaced, e.g. "${platformhome}/ext" becomes
			// "/h/platform/ext"; other placeholders stay as written.
			props.put(prop.getKey().toString(),
					StringUtils.replace(prop.getValue().toString(), "${platformhome}", platformHome.getAbsolutePath()));
		}
		// These two keys are put last, so they win over any same-named entries from
		// env.properties; the roles directory is two levels above platform home.
		props.put("HYBRIS_ROLES_DIR", platformHome.getAbsolutePath() + "/../../roles");
		props.put("HYBRIS_BOOTSTRAP_BIN_DIR", platformHome.getAbsolutePath() + "/bootstrap/bin");

		return props;
	}

	@Override
	public List<File> getItemsXmlFiles(final boolean includeTemplates, final boolean includePlatform) {
		final List<File> itemsXmlFiles = new LinkedList<File>();

		// includePlatform takes precedence: when both flags are true, template extensions are left
		// out. Project extensions are always appended after the chosen group.
		if (includePlatform) {

			processItemsXmlForExtensions(itemsXmlFiles, platformExtensions);
		} else if (includeTemplates) {
			processItemsXmlForExtensions(itemsXmlFiles, templateExtensions);
		}

		processItemsXmlForExtensions(itemsXmlFiles, projectExtensions);
		return itemsXmlFiles;
	}

	private void processItemsXmlForExtensions(final List<File> itemsXmlFiles, final List<ExtensionInfo> extensions) {
		for (final ExtensionInfo info : extensions) {
			// Extensions with no items.xml, or one that does not exist on disk, add nothing.
			if (info.getItemsXML() != null) {
				if (info.getItemsXML().exists()) {
					itemsXmlFiles.add(info.getItemsXML());
				}
			}
		}
	}

	private void initClassloader(final List<ExtensionInfo> allExtensions) {
		for (final ExtensionInfo extInfo : allExtensions) {
			processExtension(extInfo);
		}
	}

	private void processExtension(final ExtensionInfo extInfo) {
		try {
			final File f = extInfo.getExtensionDirectory().getAbsoluteFile();
			final File resourceDirectory = new File(f, "resources");
			if (resourceDirectory.exists()) {
				ClassPathUtils.addToClassPath(resourceDirectory);
			}
			// The jar name joins the extension name and "server.jar", so extension "core" gives
			// bin/coreserver.jar.
			final File extensionJar = new File(f, "bin/" + extInfo.getName() + "server.jar");
			if (extensionJar.exists()) {
				ClassPathUtils.addToClassPath(extensionJar);
			}
			final File classesDir = new File(f, "classes");
			if (classesDir.exists()) {
				ClassPathUtils.addToClassPath(classesDir);
			}

		} catch (final Exception e) {
			// Any failure while probing or adding a path surfaces as an IllegalArgumentException
			// naming the extension directory.
			throw new IllegalArgumentException("Invalid extension directory [" + extInfo.getExtensionDirectory().getAbsolutePath() + "]");
		}

	}

	public YTypeSystem loadViaClassLoader(final List<ExtensionInfo> extensionInfos, final boolean buildMode) {
		YTypeSystemLoader loader = null;
		HybrisTypeSystemParser parser = null;

		try {
			loader = new YTypeSystemLoader(new ExtendedYTypeSystem(buildMode), false);
			parser = new HybrisTypeSystemParser(loader, buildMode);

			for (final ExtensionInfo info : extensionInfos) {
				final String extName = info.getName();

				// getFileAsStream returns null when neither file name exists, and that null is
				// passed on to the parser.
				parser.parseExtensionSystem(extName, getFileAsStream(info, "TypeSytem", "items.xml"));

				// The extension object only exists if parsing registered it; without it there is
				// nothing to attach deployments to, so this extension is skipped.
				final YExtension extension = loader.getSystem().getExtension(extName);
				if (extension == null) {
					LOG.debug(
							"Skipping load of advanced-deployments for " + extName + " because can not find extension object (no items.xml exists)");
					continue;
				}
				parser.parseExtensionDeployments(extension, getFileAsStream(info, "Deployments", "advanced-deployment.xml"));
			}
			// Called once, after all extensions have been parsed, before the system is returned.
			loader.finish();
			return loader.getSystem();
		} catch (final ParseAbortException e) {
			// Parse aborts become IllegalArgumentException with the original exception as cause.
			throw new IllegalArgumentException("unexpected parse error : " + e.getMessage(), e);
		}
	}

	/**
	 * Returns {@link InputStream} of given file in the given extension. The file name {extension}-{postfix} is tried
	 * first; if no such file is found, the older name {extension}.{postfix} is used.
	 *
	 * @return {@link InputStream} of the file requested and null reference otherwise
	 */
	private InputStream getFileAsStream(final ExtensionInfo info, final String loadingKind, final String filePostfix) {
		if (info.getExtensionDirectory() == null) {
			LOG.warn("Extension directory of " + info.getName() + " is null.");
			return null;
		}

		InputStream inputStream = null;
		try {
			// For extension "core" and postfix "items.xml", resources/core-items.xml is tried
			// first, then resources/core.items.xml.
			inputStream = new FileInputStream(
					info.getExtensionDirectory().getAbsolutePath() + "/resources/" + info.getName() + "-" + filePostfix);
		} catch (final FileNotFoundException e) {
			try {
				inputStream = new FileInputStream(
						info.getExtensionDirectory().getAbsolutePath() + "/resources/" + info.getName() + "." + filePostfix);
			} catch (final FileNotFoundException e1) {
				// file not found, nothing is needed to be done here
			}

			if (inputStream != null) {
				// A warning is logged only when the fallback name was found.
				LOG.warn("Loading " + loadingKind + " of " + info.getName() + " from OLD location.");
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Loading " + loadingKind + " of " + info.getName() + " from new location.");
			// Debug output records that neither file name exists; the caller then gets null.
			if (inputStream == null) {
				LOG.debug("Loading " + loadingKind + " of " + info.getName() + " was not successfull as no " + filePostfix + " was found.");
			}
		}
		return inputStream;
	}

	@Override
	public List<ExtensionInfo> getProjectExtensions() {
		// Returns the internal list itself, so changes made by a caller are seen by
		// getItemsXmlFiles.
		return projectExtensions;
	}

	@Override
	public List<ExtensionInfo> getTemplateExtensions() {
		return templateExtensions;
	}

	@Override
	public List<ExtensionInfo> getPlatformExtensions() {
		return platformExtensions;
	}

	@Override
	public YTypeSystem getTypeSystem() {
		// Null until init reaches its type system step.
		return typeSystem;
	}
}
