package net.brirodor.image.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

public class ImageIOHelperTest {

	/**
	 * Reader plugin listed in this project's test META-INF/services; it reads nothing.
	 */
	public static final class TestReaderSpi extends ImageReaderSpi {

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
		registry.deregisterServiceProvider(registry.getServiceProviderByClass(TestReaderSpi.class),
				ImageReaderSpi.class);
		assertFalse(known());

		ImageIOHelper.registerImageIOPlugins(ImageIOHelperTest.class);
		assertTrue(known());
		final TestReaderSpi registered = registry.getServiceProviderByClass(TestReaderSpi.class);

		ImageIOHelper.registerImageIOPlugins(ImageIOHelperTest.class);
		assertSame(registered, registry.getServiceProviderByClass(TestReaderSpi.class));
	}

}
