package de.hybris.bootstrap.typesystem.xml;

import de.hybris.bootstrap.typesystem.YExtension;
import de.hybris.bootstrap.typesystem.YTypeSystemLoader;
import de.hybris.bootstrap.xml.ParseAbortException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Stand-in for the platform's HybrisTypeSystemParser: parses an extension's items.xml and
 * advanced-deployment.xml, and makes each extension with an items.xml known to the loader's type
 * system.
 */
public class HybrisTypeSystemParser
{
	private final YTypeSystemLoader loader;

	/**
	 * @param buildMode
	 *           not used by this stand-in
	 */
	public HybrisTypeSystemParser(final YTypeSystemLoader loader, final boolean buildMode)
	{
		this.loader = loader;
	}

	/**
	 * @param in
	 *           the extension's items.xml, or null where it has none; closed once read
	 */
	public void parseExtensionSystem(final String extensionName, final InputStream in) throws ParseAbortException
	{
		if (in != null)
		{
			parse(in);
			loader.getSystem().addExtension(new YExtension(extensionName));
		}
	}

	/**
	 * @param in
	 *           the extension's advanced-deployment.xml, or null where it has none; closed once read
	 */
	public void parseExtensionDeployments(final YExtension extension, final InputStream in) throws ParseAbortException
	{
		if (in != null)
		{
			parse(in);
		}
	}

	private static void parse(final InputStream in) throws ParseAbortException
	{
		try (in)
		{
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (final ParserConfigurationException | SAXException | IOException e)
		{
			throw new ParseAbortException(e.getMessage(), e);
		}
	}
}
