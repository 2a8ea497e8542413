package de.hybris.bootstrap.config;

import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the platform's SystemConfig: holds the properties that the platform's
 * configuration is read with.
 */
public class SystemConfig
{
	final Map<String, String> props;

	private SystemConfig(final Map<String, String> props)
	{
		this.props = props;
	}

	public static SystemConfig getInstanceByProps(final Hashtable<String, String> props)
	{
		return new SystemConfig(props);
	}
}
