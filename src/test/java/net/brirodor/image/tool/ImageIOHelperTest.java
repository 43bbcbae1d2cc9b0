/*
 * Tests ImageIOHelper.registerImageIOPlugins against the JVM-wide default IIORegistry. Plugins
 * listed in a service file become known to ImageIO, and a second call keeps the registered
 * instance. A plugin whose class and service file only a child class loader can see is still found
 * when that loader's class is passed in.
 */
package net.brirodor.image.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageIOHelperTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reader plugin listed in this project's test META-INF/services; it reads nothing.
	 */
	public static final class TestReaderSpi extends ImageReaderSpi {

		/**
		 * Declares only a format name and input type; canDecodeInput returning false keeps ImageIO
		 * from ever choosing it for real input.
		 */
		public TestReaderSpi() {
			vendorName = "test";
			version = "1";
			names = new String[] { "imageiohelpertest" };
			inputTypes = new Class< ?>[] { ImageInputStream.class };
		}

		@Override
		public boolean canDecodeInput(final Object source) {
			return false;
		}

		@Override
		public ImageReader createReaderInstance(final Object extension) {
			// Never reached, since no input is claimed.
			throw new UnsupportedOperationException();
		}

		@Override
		public String getDescription(final Locale locale) {
			return "test reader";
		}
	}

	private static boolean known() {
		return Arrays.asList(ImageIO.getReaderFormatNames()).contains("imageiohelpertest");
	}

	@Test
	public void registersListedPluginsOnce() {
		final IIORegistry registry = IIORegistry.getDefaultInstance();
		// Starts from an unregistered state, since the default registry may already hold this
		// plugin from an earlier scan or test.
		registry.deregisterServiceProvider(registry.getServiceProviderByClass(TestReaderSpi.class),
				ImageReaderSpi.class);
		assertFalse(known());

		ImageIOHelper.registerImageIOPlugins(ImageIOHelperTest.class);
		assertTrue(known());
		final TestReaderSpi registered = registry.getServiceProviderByClass(TestReaderSpi.class);

		ImageIOHelper.registerImageIOPlugins(ImageIOHelperTest.class);
		// The same instance after the second call shows that registration does not replace what is
		// already there.
		assertSame(registered, registry.getServiceProviderByClass(TestReaderSpi.class));
	}

	@Test
	public void registersPluginsThatOnlyTheSourceLoaderSees() throws Exception {
		final File dir = folder.getRoot();
		final File source = new File(dir, "ChildReaderSpi.java");
		Files.write(source.toPath(), ("public class ChildReaderSpi extends javax.imageio.spi.ImageReaderSpi {"
				+ " public boolean canDecodeInput(Object s) { return false; }"
				+ " public javax.imageio.ImageReader createReaderInstance(Object e) { return null; }"
				+ " public String getDescription(java.util.Locale l) { return \"child\"; } }").getBytes("UTF-8"));
		// Compiles the plugin into the temporary folder with the platform compiler; 0 means
		// success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		final File services = new File(dir, "META-INF/services/" + ImageReaderSpi.class.getName());
		services.getParentFile().mkdirs();
		Files.write(services.toPath(), "ChildReaderSpi\n".getBytes("UTF-8"));
		// The new loader sees the folder, so the class and its service file are visible only
		// through it.
		final Class< ?> spi = new URLClassLoader(new URL[] { dir.toURI().toURL() }).loadClass("ChildReaderSpi");

		ImageIOHelper.registerImageIOPlugins(spi);
		final IIORegistry registry = IIORegistry.getDefaultInstance();
		final Object registered = registry.getServiceProviderByClass(spi);
		assertNotNull(registered);
		// Removes the plugin again so the shared registry is left as it was for other tests.
		registry.deregisterServiceProvider(registered);
	}

}
