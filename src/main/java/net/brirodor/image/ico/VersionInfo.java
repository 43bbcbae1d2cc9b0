/*
 * Provides one shared instance with the ico package's version details, and a main method that runs
 * the inherited command-line routine.
 */
package net.brirodor.image.ico;

import net.brirodor.util.VersionInfoBase;

/*
  Version info for the net.brirodor.image.ico package.
 */

public final class VersionInfo extends VersionInfoBase {

    public static final VersionInfo INSTANCE = new VersionInfo();

    public static void main(final String[] pArguments) {
        INSTANCE.doMain(pArguments);
    }

    /**
     * Private, so INSTANCE stays the only instance of this class.
     */
    private VersionInfo() {
        super("Jane Example (private), Switzerland", "0.19.784", "alpha");
    }

}
