/*
 * Checked exception that carries only a text message, with no cause.
 */
package us.drabevan.screen.utils;

class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String s) {
		super(s);
	}

}
