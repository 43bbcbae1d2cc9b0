/*
 * Declares one read operation per kind of source (stream, file, file name or URL). Each returns
 * the decoded icon, or throws IOException when the input fails and IcoFormatException when the
 * content is not a usable ICO.
 */
package net.brirodor.image.ico;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*
  Reads ICO resources from streams, files, file names or URLs.
 */

public interface IcoReader {

    public IconData read(InputStream pIcoStream) throws IOException,
                                                        IcoFormatException;


    public IconData read(File pIcoFile) throws IOException,
                                               IcoFormatException;


    public IconData read(String pFileName) throws IOException,
                                                  IcoFormatException;


    public IconData read(URL pIcoUrl) throws IOException,
                                             IcoFormatException;

}
