package de.hybris.bootstrap.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the platform's ExtensionInfo: an extension's folder, and the name and required
 * extensions that the folder's extensioninfo.xml gives.
 */
public class ExtensionInfo
{
	private final String name;
	private final File directory;
	final List<String> requiredExtensions = new ArrayList<String>();

	/**
	 * @param name
	 *           the name to keep where the folder has no extensioninfo.xml
	 * @param directory
	 *           the extension's folder, or null where none was found
	 */
	ExtensionInfo(final String name, final File directory)
	{
		this.directory = directory == null ? null : directory.toPath().toAbsolutePath().normalize().toFile();
		final File infoFile = directory == null ? null : new File(this.directory, "extensioninfo.xml");
		if (infoFile == null || !infoFile.isFile())
		{
			this.name = name;
			return;
		}
		final Element extension = (Element) PlatformConfig.parse(infoFile).getElementsByTagName("extension").item(0);
		this.name = extension.getAttribute("name");
		final NodeList requires = extension.getElementsByTagName("requires-extension");
		for (int i = 0; i < requires.getLength(); i++)
		{
			requiredExtensions.add(((Element) requires.item(i)).getAttribute("name"));
		}
	}

	public String getName()
	{
		return name;
	}

	public File getExtensionDirectory()
	{
		return directory;
	}

	public File getItemsXML()
	{
		return new File(directory, "resources/" + name + "-items.xml");
	}

	@Override
	public String toString()
	{
		return name + " (" + directory + ")";
	}
}
