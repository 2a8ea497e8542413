/*
 * Initialises one PlatformServiceImpl from args[0], prints the template, platform and project
 * extensions through print, then lists the items.xml files returned with both flags set. print
 * asks the type system about each extension, and the test shows it is null until init runs, so
 * init must come first.
 */
import com.calvitro.ps.tsv.extended.service.impl.PlatformServiceImpl;

import de.hybris.bootstrap.config.ExtensionInfo;

import java.io.File;
import java.util.List;

/**
 * Prints the extensions, items.xml files and type system of the platform home given as the only
 * argument, e.g. example/hybris/bin/platform.
 */
public class ListExtensions {

	public static void main(final String[] args) {
		final PlatformServiceImpl service = new PlatformServiceImpl();
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException before anything is
		// printed.
		service.init(new File(args[0]));

		print("Template extensions", service.getTemplateExtensions(), service);
		print("Platform extensions", service.getPlatformExtensions(), service);
		print("Project extensions", service.getProjectExtensions(), service);
		System.out.println("items.xml files:");
		for (final File itemsXml : service.getItemsXmlFiles(true, true)) {
			System.out.println("  " + itemsXml);
		}
	}

	private static void print(final String title, final List<ExtensionInfo> extensions, final PlatformServiceImpl service) {
		System.out.println(title + ":");
		for (final ExtensionInfo info : extensions) {
			// getExtension gives null for a name with no entry, so an extension without a parsed
			// items.xml, such as ytools in the sample, prints without the marker.
			final boolean known = service.getTypeSystem().getExtension(info.getName()) != null;
			System.out.println("  " + info.getName() + " " + info.getExtensionDirectory() + (known ? " (in the type system)" : ""));
		}
	}
}
