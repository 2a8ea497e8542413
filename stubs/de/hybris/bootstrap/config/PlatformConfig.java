package de.hybris.bootstrap.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the platform's PlatformConfig: reads the extensions listed in localextensions.xml
 * of the folder that the property HYBRIS_CONFIG_DIR names.
 */
public class PlatformConfig
{
	private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)}");

	private final List<ExtensionInfo> extensions = new ArrayList<ExtensionInfo>();

	private PlatformConfig(final Map<String, String> props)
	{
		final Element root = parse(new File(props.get("HYBRIS_CONFIG_DIR"), "localextensions.xml")).getDocumentElement();
		final List<File> paths = new ArrayList<File>();
		final NodeList pathElements = root.getElementsByTagName("path");
		for (int i = 0; i < pathElements.getLength(); i++)
		{
			paths.add(new File(expand(((Element) pathElements.item(i)).getAttribute("dir"), props)));
		}
		final NodeList extensionElements = root.getElementsByTagName("extension");
		for (int i = 0; i < extensionElements.getLength(); i++)
		{
			final Element extension = (Element) extensionElements.item(i);
			if (extension.hasAttribute("dir"))
			{
				extensions.add(new ExtensionInfo(null, new File(expand(extension.getAttribute("dir"), props))));
			}
			else
			{
				final String name = extension.getAttribute("name");
				File directory = null;
				for (final File path : paths)
				{
					if (directory == null)
					{
						directory = find(path, name);
					}
				}
				extensions.add(new ExtensionInfo(name, directory));
			}
		}
	}

	public static PlatformConfig getInstance(final SystemConfig systemConfig)
	{
		return new PlatformConfig(systemConfig.props);
	}

	/**
	 * @return the listed extensions, each after the listed extensions that it requires
	 */
	public List<ExtensionInfo> getExtensionInfosInBuildOrder()
	{
		final Map<String, ExtensionInfo> byName = new HashMap<String, ExtensionInfo>();
		for (final ExtensionInfo info : extensions)
		{
			byName.putIfAbsent(info.getName(), info);
		}
		final List<ExtensionInfo> ordered = new ArrayList<ExtensionInfo>();
		final Set<ExtensionInfo> visited = new HashSet<ExtensionInfo>();
		for (final ExtensionInfo info : extensions)
		{
			addInBuildOrder(info, byName, visited, ordered);
		}
		return ordered;
	}

	private static void addInBuildOrder(final ExtensionInfo info, final Map<String, ExtensionInfo> byName,
			final Set<ExtensionInfo> visited, final List<ExtensionInfo> ordered)
	{
		if (info == null || !visited.add(info))
		{
			return;
		}
		for (final String required : info.requiredExtensions)
		{
			// A required extension that localextensions.xml does not list gives null from byName
			// here and is skipped, so it never enters the build order in this stub; the platform's
			// own PlatformConfig also loads required extensions that are found under the
			// configured paths but are not listed.
			addInBuildOrder(byName.get(required), byName, visited, ordered);
		}
		ordered.add(info);
	}

	private static String expand(final String value, final Map<String, String> props)
	{
		return PROPERTY.matcher(value).replaceAll(m -> Matcher.quoteReplacement(props.getOrDefault(m.group(1), m.group())));
	}

	/**
	 * @return the first folder below dir that is named name and holds an extensioninfo.xml, or null
	 */
	private static File find(final File dir, final String name)
	{
		final File[] children = dir.listFiles(File::isDirectory);
		for (int i = 0; children != null && i < children.length; i++)
		{
			final File found = children[i].getName().equals(name) && new File(children[i], "extensioninfo.xml").isFile()
					? children[i] : find(children[i], name);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	static Document parse(final File file)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		}
		catch (final ParserConfigurationException | SAXException | IOException e)
		{
			throw new IllegalArgumentException("Cannot read " + file, e);
		}
	}
}
