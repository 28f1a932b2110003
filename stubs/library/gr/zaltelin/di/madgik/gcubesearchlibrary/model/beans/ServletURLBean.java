// Stand-in for the gcubesearchlibrary client library, which no registry serves (see README).
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

/** Where the search servlet is: protocol (http or https), host and port. */
public class ServletURLBean {
	private final String protocol;
	private final String host;
	private final String port;

	public ServletURLBean(String protocol, String host, String port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}
}
