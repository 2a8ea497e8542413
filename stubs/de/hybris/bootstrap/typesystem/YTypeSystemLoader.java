package de.hybris.bootstrap.typesystem;

/**
 * Stand-in for the platform's YTypeSystemLoader: holds the type system that parsed extensions are
 * added to.
 */
public class YTypeSystemLoader
{
	private final YTypeSystem system;

	/**
	 * @param checkOnly
	 *           not used by this stand-in
	 */
	public YTypeSystemLoader(final YTypeSystem system, final boolean checkOnly)
	{
		this.system = system;
	}

	public YTypeSystem getSystem()
	{
		return system;
	}

	/**
	 * Ends loading; this stand-in keeps no types to resolve, so there is nothing left to do.
	 */
	public void finish()
	{
	}
}
