package net.brirodor.image.png;

import net.brirodor.util.VersionInfoBase;

/**
 * Version Information for the project
 * 
 */
public final class VersionInfo extends VersionInfoBase {

	/**
	 * a singleton instance
	 */
	public static final VersionInfo INSTANCE = new VersionInfo();

	/**
	 * Prints version information to the console.
	 * 
	 * @param args
	 *            - arguments
	 */
	public static void main(final String[] args) {
		// Prints version information from the command line.
		INSTANCE.doMain(args);
	}

	private VersionInfo() {
		super("Sam Sample (private), Switzerland", "0.19.784", "alpha");
	}

}
