// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class PropertiesFileRetrievalException extends Exception {
	private static final long serialVersionUID = 1L;

	public PropertiesFileRetrievalException(String message) {
		super(message);
	}
}
