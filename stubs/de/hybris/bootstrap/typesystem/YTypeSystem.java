package de.hybris.bootstrap.typesystem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's YTypeSystem: the extensions whose items.xml was parsed, by name.
 */
public class YTypeSystem
{
	private final Map<String, YExtension> extensions = new HashMap<String, YExtension>();

	/**
	 * @param buildMode
	 *           not used by this stand-in
	 */
	public YTypeSystem(final boolean buildMode)
	{
	}

	public void addExtension(final YExtension extension)
	{
		extensions.put(extension.getName(), extension);
	}

	public YExtension getExtension(final String name)
	{
		return extensions.get(name);
	}
}
