// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class BadRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public BadRequestException(String message) {
		super(message);
	}
}
