/*
 * Turns each kind of source into an InputStream and funnels it through doRead. doRead buffers the
 * whole stream into a byte array and hands it to the subclass's parse. It then refuses a null or
 * invalid result, and rewraps runtime failures thrown while parsing as IcoFormatException.
 * Subclasses supply only parse, because every read entry point is final.
 */
package net.brirodor.image.ico;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.StreamTool;

/*
  Reads all bytes of the source and delegates the parsing to subclasses via 'parse(byte[])'.
 */

public abstract class IcoReaderBase implements IcoReader {

     protected IcoReaderBase() {
        // allow subclasses
    }


    @Override public final IconData read(final InputStream pIcoStream)
                throws IOException,
                       IcoFormatException {

        // Null is rejected before any stream is opened.
        ArgumentTool.nonNullArgument(pIcoStream, "pIcoStream");
        return doRead(pIcoStream);
    }

    @Override public final IconData read(final File pIcoFile)
                throws IOException,
                       IcoFormatException {

        ArgumentTool.nonNullArgument(pIcoFile, "pIcoFile");
        // The stream opened here is passed on to 'doRead', which closes it once read.
        return doRead(new FileInputStream(pIcoFile));
    }

    @Override public final IconData read(final String pFileName)
                throws IOException,
                       IcoFormatException {

        ArgumentTool.nonNullArgument(pFileName, "pFileName");
        // The string is opened as a local file path through FileInputStream, so a missing file
        // fails with an IOException before any parsing.
        return doRead(new FileInputStream(pFileName));
    }

    @Override public final IconData read(final URL pIcoUrl)
                throws IOException,
                       IcoFormatException {

        ArgumentTool.nonNullArgument(pIcoUrl, "pIcoUrl");
        // Connection or lookup failures from openStream surface as IOException.
        return doRead(pIcoUrl.openStream());
    }


    protected final IconData doRead(final InputStream pIcoStream)
                throws IOException,
                       IcoFormatException {

        // The whole source is buffered first so parse can jump to any offset. Read errors here lie
        // outside the try, so they escape as IOException.
        final byte[] aIcoData = StreamTool.readIntoBytes(pIcoStream);

        try {
            final IconData aIco = parse(aIcoData);

            // A null result and a result whose isValid is false are both turned into format
            // errors, so callers only receive data that passed its own check.
            if (aIco == null) {
                throw new IcoFormatException("could not parse ICO");
            } else if (! aIco.isValid()) {
                throw new IcoFormatException("parsed ICO is not valid");
            } else {
                return aIco;
            }
        } catch (ArrayIndexOutOfBoundsException pXcpt) {
            throw new IcoFormatException("error parsing ICO contents: "
                                                       + "array index out of bounds: "
                                                       + ExceptionTool.getMessageOf(pXcpt),
                                         pXcpt);
        } catch (RuntimeException pXcpt) {
            throw new IcoFormatException("error parsing ICO contents: "
                                                       + ExceptionTool.getMessageOf(pXcpt),
                                         pXcpt);
        }
    }

    /**
     * Receives the complete resource bytes. It may return null or throw; doRead turns runtime
     * exceptions into IcoFormatException.
     */
    protected abstract IconData parse(byte[] pData) throws IcoFormatException;

}
