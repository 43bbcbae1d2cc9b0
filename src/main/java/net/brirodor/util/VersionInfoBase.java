package net.brirodor.util;

/*
  Base of the VersionInfo programs: prints the package of the concrete class with its version,
  stage and vendor.
 */

public abstract class VersionInfoBase {

    private final String vendor;
    private final String version;
    private final String stage;


    protected VersionInfoBase(final String pVendor, final String pVersion, final String pStage) {
        vendor = pVendor;
        version = pVersion;
        stage = pStage;
    }


    /**
     * Prints one line, e.g. "net.brirodor.image.ico 0.19.784 alpha, Jane Example (private),
     * Switzerland". The arguments are not used.
     */
    protected final void doMain(final String[] pArguments) {

        // getClass gives the concrete subclass, so each VersionInfo reports its own package.
        final String aClassName = getClass().getName();
        // The class must sit in a package: with no dot, lastIndexOf gives -1 and substring throws.
        final String aPackage = aClassName.substring(0, aClassName.lastIndexOf('.'));
        System.out.println(aPackage + " " + version + " " + stage + ", " + vendor);
    }

}
