package com.calvitro.ps.tsv.extended.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds files to one class loader over the loader of this class, which becomes the current thread's
 * context class loader; on Java 9 and later the system class loader cannot be extended.
 */
public final class ClassPathUtils {

	private static final ExtensionClassLoader LOADER = new ExtensionClassLoader();

	private ClassPathUtils() {
	}

	public static void addToClassPath(final File file) throws MalformedURLException {
		LOADER.addURL(file.toURI().toURL());
		Thread.currentThread().setContextClassLoader(LOADER);
	}

	private static final class ExtensionClassLoader extends URLClassLoader {

		ExtensionClassLoader() {
			super(new URL[0], ClassPathUtils.class.getClassLoader());
		}

		@Override
		protected void addURL(final URL url) {
			super.addURL(url);
		}
	}
}
