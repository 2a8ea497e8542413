package de.hybris.bootstrap.typesystem;

/**
 * Stand-in for the platform's YExtension: an extension whose items.xml was parsed.
 */
public class YExtension
{
	private final String name;

	public YExtension(final String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
