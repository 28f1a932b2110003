// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class ContentInfoFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public ContentInfoFailureException(String message) {
		super(message);
	}
}
