// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class SearchFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchFailureException(String message) {
		super(message);
	}
}
