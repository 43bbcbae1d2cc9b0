package net.brirodor.image.tool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ImageWriterSpi;

import net.brirodor.util.Logger;

/**
 * Helper to register ImageIO reader and writer plugins explicitly.
 * <p>
 * The plugins are looked up in the <code>META-INF/services</code> files
 * visible to the class loader of a given class. A plugin is skipped if a
 * provider of the same class or class name is already registered.
 * 
 */
public final class ImageIOHelper {

	private static final Logger logger = Logger
			.getLogger(ImageIOHelper.class);

	/**
	 * Registers the ImageIO reader and writer plugins found via the class
	 * loader of the given class.
	 * 
	 * @param source
	 *            the source class where the plugins should be registered from
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static synchronized void registerImageIOPlugins(final Class source) {
		// The full list of formats is printed only at debug level, before and after registration.
		if (logger.isDebugEnabled()) {
			logger.debug("==========");
			logger.debug("ImageIO:");
			logFormats();
		}

		int numRegistered = 0;

		try {
			final ClassLoader classLoader = source.getClassLoader();

			numRegistered += registerServiceProviders(classLoader, ImageReaderSpi.class);
			numRegistered += registerServiceProviders(classLoader, ImageWriterSpi.class);
		} catch (final Throwable t) {
			logger.warn("could not register ImageIO plugins", t);
		}

		if ((numRegistered > 0) && logger.isDebugEnabled()) {
			logger.debug("----------");
			logFormats();
		}
	}

	private ImageIOHelper() {
	}

	@SuppressWarnings("unchecked")
	private static <T> int registerServiceProviders(final ClassLoader classLoader,
			final Class<T> spiClass) throws Exception {
		int numRegistered = 0;

		final IIORegistry registry = IIORegistry.getDefaultInstance();

		// Every services file of this name visible to the loader is read, across all jars.
		final Enumeration< URL> resources = classLoader.getResources(
				"META-INF/services/" + spiClass.getName());
		while (resources.hasMoreElements()) {
			final URL servicesFile = resources.nextElement();

			if (logger.isDebugEnabled()) {
				logger.debug("- " + servicesFile);
			}

			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(servicesFile.openStream(), "UTF-8"));
			try {
				String className = reader.readLine();
				while (className != null) {
					// Comment and empty lines are skipped; only whole-line comments are
					// recognised, and the trimming happens after this test.
					if ((className.length() > 0) && (className.startsWith("#") == false)) {
						className = className.trim();

						if (logger.isDebugEnabled()) {
							logger.debug("  - " + className);
						}

						try {
							// Resolves through the loader of the source class, which found the file.
							final Class< ? extends T> pluginClass = (Class< ? extends T>) Class
									.forName(className, true, classLoader);
							boolean skipPlugin = false;
							final Iterator< T> providers = registry.getServiceProviders(spiClass,
									false);
							while (providers.hasNext()) {
								final Class< ?> providerClass = providers.next().getClass();

								// Matching by name as well catches a provider of the same class
								// loaded by a different loader.
								if (providerClass.equals(pluginClass) || providerClass.getName().equals(className)) {
									skipPlugin = true;
									break;
								}
							}
							if (skipPlugin == false) {
								registry.registerServiceProvider(pluginClass.newInstance(),
										spiClass);
								numRegistered += 1;
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("    => already present");
								}
							}
						} catch (final Throwable t) {
							if (logger.isDebugEnabled()) {
								logger.warn("    => could not register ImageIO plugin: "
										+ t);
							} else {
								logger.warn(
										"could not register ImageIO plugin " + className + ": " + t);
							}
						}
					}

					className = reader.readLine();
				}
			} finally {
				// Closes each services file even if reading it fails.
				reader.close();
			}
		}

		return (numRegistered);
	}

	private static void logFormats() {
		logger.debug("- Readers:");
		logger.debug("  - Formats:");
		for (final String formatName : ImageIO.getReaderFormatNames()) {
			logger.debug("    - " + formatName);
		}
		logger.debug("  - MIME Types:");
		for (final String mimeType : ImageIO.getReaderMIMETypes()) {
			logger.debug("    - " + mimeType);
		}

		logger.debug("- Writers:");
		logger.debug("  - Formats:");
		for (final String formatName : ImageIO.getWriterFormatNames()) {
			logger.debug("    - " + formatName);
		}
		logger.debug("  - MIME Types:");
		for (final String mimeType : ImageIO.getWriterMIMETypes()) {
			logger.debug("    - " + mimeType);
		}
	}

}
