/*
 * Checked exception that the ICO readers throw when input bytes cannot be parsed, or parse into
 * icon data that fails its validity check; it only offers the standard constructor forms.
 */
package net.brirodor.image.ico;

/*
  Indicates problems reading or parsing an ICO.
 */

public class IcoFormatException extends Exception {

    private static final long serialVersionUID = 1196506298328004128L;

    public IcoFormatException() {
        super();
    }

    public IcoFormatException(final Throwable pCause) {
        super(pCause);
    }

    public IcoFormatException(final String pMessage) {
        super(pMessage);
    }

    public IcoFormatException(final String pMessage, final Throwable pCause) {
        super(pMessage, pCause);
    }

}
