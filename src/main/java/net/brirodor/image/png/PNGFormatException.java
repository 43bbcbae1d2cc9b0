package net.brirodor.image.png;

/**
 * Exception used for PNG format errors
 * 
 */
public class PNGFormatException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 7397424584548122618L;

	/**
	 * Constructor
	 */
	public PNGFormatException() {
	}

	/**
	 * Constructor
	 * 
	 * @param cause
	 */
	public PNGFormatException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public PNGFormatException(final String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 * @param cause
	 */
	public PNGFormatException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
