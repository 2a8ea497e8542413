/*
 * Each test builds a fresh PlatformServiceImpl, either on the sample installation read in place or
 * on a copy in a temporary folder when the test must change files. It then checks the extension
 * lists, the items.xml selection, the type system, the context class path or the failure cases.
 * copySample and write prepare the changed installations. names and fileNames turn the results
 * into string lists, so each assertEquals checks order as well as content.
 */
package com.calvitro.ps.tsv.extended.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.hybris.bootstrap.annotations.UnitTest;
import de.hybris.bootstrap.config.ExtensionInfo;
import de.hybris.bootstrap.typesystem.YTypeSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs PlatformServiceImpl on the example's sample installation, or on a changed copy of it.
 */
@UnitTest
public class PlatformServiceImplTest {

	/**
	 * The path is relative, so it resolves against the working directory, and the tests only find
	 * the sample when run from the folder that holds example.
	 */
	private static final Path SAMPLE = Paths.get("example/hybris");

	/**
	 * JUnit gives each test its own new folder and deletes it afterwards, so a copied and changed
	 * sample never reaches another test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void initSortsExtensionsInBuildOrderAndLeavesOutUnresolvedEntries() {
		final PlatformServiceImpl service = init(SAMPLE.resolve("bin/platform").toFile());

		assertEquals(Arrays.asList("ystore"), names(service.getTemplateExtensions()));
		assertEquals(Arrays.asList("core"), names(service.getPlatformExtensions()));
		// shop is listed first but requires ytools; ytools starts with y but has no extgen.properties.
		assertEquals(Arrays.asList("ytools", "shop"), names(service.getProjectExtensions()));
	}

	@Test
	public void getItemsXmlFilesFollowsItsFlags() throws IOException {
		// A copy is needed because the next line renames a file, which must not touch the shared
		// sample.
		final File platformHome = copySample();
		final Path ystore = platformHome.toPath().resolve("../custom/ystore/resources");
		// After the rename, ystore's file carries the name that the stub ExtensionInfo.getItemsXML
		// builds, resources/<name>-items.xml.
		Files.move(ystore.resolve("ystore.items.xml"), ystore.resolve("ystore-items.xml"));
		final PlatformServiceImpl service = init(platformHome);

		final List<String> platformAndProject = Arrays.asList("core-items.xml", "shop-items.xml");
		assertEquals(platformAndProject, fileNames(service.getItemsXmlFiles(true, true)));
		assertEquals(platformAndProject, fileNames(service.getItemsXmlFiles(false, true)));
		// The renamed template file is expected only with includeTemplates true and
		// includePlatform false, and it comes ahead of shop.
		assertEquals(Arrays.asList("ystore-items.xml", "shop-items.xml"), fileNames(service.getItemsXmlFiles(true, false)));
		// With both flags false, only shop's file is expected, so core and ystore drop out.
		assertEquals(Arrays.asList("shop-items.xml"), fileNames(service.getItemsXmlFiles(false, false)));
	}

	@Test
	public void typeSystemKnowsTheExtensionsWithAnItemsFile() {
		final PlatformServiceImpl service = new PlatformServiceImpl();
		// Before init there is no type system at all, not an empty one.
		assertNull(service.getTypeSystem());
		service.init(SAMPLE.resolve("bin/platform").toFile());

		final YTypeSystem typeSystem = service.getTypeSystem();
		assertNotNull(typeSystem.getExtension("core"));
		assertNotNull(typeSystem.getExtension("shop"));
		assertNotNull("older name ystore.items.xml", typeSystem.getExtension("ystore"));
		// ytools is still listed as a project extension but is expected to have no entry, unlike
		// the three extensions that have an items file.
		assertNull(typeSystem.getExtension("ytools"));
	}

	@Test
	public void loadViaClassLoaderKnowsOnlyTheGivenExtensions() {
		final PlatformServiceImpl service = init(SAMPLE.resolve("bin/platform").toFile());

		// Only the project extensions are passed, so core and ystore are expected to be absent
		// even though init loaded them.
		final YTypeSystem typeSystem = service.loadViaClassLoader(service.getProjectExtensions(), false);
		assertNotNull(typeSystem.getExtension("shop"));
		assertNull(typeSystem.getExtension("core"));
		assertNull(typeSystem.getExtension("ystore"));
	}

	@Test
	public void initPutsExtensionResourcesOnTheContextClassPath() {
		init(SAMPLE.resolve("bin/platform").toFile());

		// The lookup goes through the current thread's context class loader, so it only passes if
		// init made shop's resources reachable there.
		assertNotNull(Thread.currentThread().getContextClassLoader().getResource("shop-advanced-deployment.xml"));
	}

	@Test
	public void templateUnderBinPlatformIsListedAsTemplate() throws IOException {
		final File platformHome = copySample();
		// The move takes ystore out of custom and puts it under bin/platform/ext, and the test
		// still expects it to be listed as a template.
		Files.move(platformHome.toPath().resolve("../custom/ystore"), platformHome.toPath().resolve("ext/ystore"));
		final PlatformServiceImpl service = init(platformHome);

		assertEquals(Arrays.asList("ystore"), names(service.getTemplateExtensions()));
		assertEquals(Arrays.asList("core"), names(service.getPlatformExtensions()));
	}

	@Test
	public void initWithoutEnvPropertiesFails() {
		final PlatformServiceImpl service = new PlatformServiceImpl();

		// The empty temporary folder gives init no environment properties to read.
		assertThrows(IllegalArgumentException.class, () -> service.init(temp.getRoot()));
		// The field is package-visible, so the test can check that a failed init leaves the
		// service uninitialised.
		assertFalse(service.initialized);
	}

	@Test
	public void brokenItemsOrDeploymentFileFailsOnlyWhereItIsParsed() throws IOException {
		final File broken = copySample();
		// Overwriting core's items file with an unclosed tag makes init fail with a message that
		// starts with "unexpected parse error".
		write(broken, "ext/core/resources/core-items.xml");
		final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> init(broken));
		assertTrue(e.getMessage().startsWith("unexpected parse error"));

		final File deployment = copySample();
		write(deployment, "../custom/ytools/resources/ytools-advanced-deployment.xml");
		// A broken deployment file for ytools, which has no type system entry, is expected to let
		// init finish normally.
		init(deployment);
		// The same copy is reused, so shop's broken file comes on top of ytools' broken file, and
		// only now is init expected to throw.
		write(deployment, "../custom/shop/resources/shop-advanced-deployment.xml");
		assertThrows(IllegalArgumentException.class, () -> init(deployment));
	}

	private static PlatformServiceImpl init(final File platformHome) {
		final PlatformServiceImpl service = new PlatformServiceImpl();
		service.init(platformHome);
		return service;
	}

	/**
	 * @return the bin/platform folder of a copy of the sample
	 */
	private File copySample() throws IOException {
		// The copy goes into a folder named hybris, so paths such as ../custom stay valid from the
		// copied bin/platform.
		final Path target = temp.newFolder().toPath().resolve("hybris");
		try (Stream<Path> paths = Files.walk(SAMPLE)) {
			// Files.walk lists each folder before its contents, and Files.copy on a folder creates
			// it empty, so every target parent exists before its files are copied.
			for (final Path path : (Iterable<Path>) paths::iterator) {
				// The first path is SAMPLE itself, which relativizes to an empty path and so
				// creates target.
				Files.copy(path, target.resolve(SAMPLE.relativize(path).toString()));
			}
		}
		return target.resolve("bin/platform").toFile();
	}

	/**
	 * Writes a file that is not well-formed XML below the platform home.
	 */
	private static void write(final File platformHome, final String file) throws IOException {
		// The file name may climb out with ../, so the path can land in the custom folders next to
		// bin/platform.
		final Path path = platformHome.toPath().resolve(file);
		// The folder may not exist in the copy yet, so it is created first.
		Files.createDirectories(path.getParent());
		// writeString replaces an existing file, and the single unclosed tag makes any XML parse
		// fail.
		Files.writeString(path, "<items>");
	}

	private static List<String> names(final List<ExtensionInfo> extensions) {
		// The names keep the order of the given list.
		return extensions.stream().map(ExtensionInfo::getName).collect(Collectors.toList());
	}

	private static List<String> fileNames(final List<File> files) {
		return files.stream().map(File::getName).collect(Collectors.toList());
	}
}
