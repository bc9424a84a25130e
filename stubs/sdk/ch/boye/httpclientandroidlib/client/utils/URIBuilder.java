/*
 * Stand-in for httpclientandroidlib's URIBuilder, kept under the package the app imports.
 * Not a service: it hands on to org.apache.http.client.utils.URIBuilder (httpclient 4.5.14).
 */
package ch.boye.httpclientandroidlib.client.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class URIBuilder {
	private final org.apache.http.client.utils.URIBuilder builder;

	public URIBuilder(String uri) throws URISyntaxException {
		builder = new org.apache.http.client.utils.URIBuilder(uri);
	}

	public URIBuilder addParameter(String name, String value) {
		builder.addParameter(name, value);
		return this;
	}

	public URI build() throws URISyntaxException {
		return builder.build();
	}
}
