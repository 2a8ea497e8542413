package de.hybris.bootstrap.xml;

/**
 * Stand-in for the platform's ParseAbortException: a platform XML file could not be parsed.
 */
public class ParseAbortException extends Exception
{
	public ParseAbortException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
