package com.ca.testingtools.core;

import com.ca.testingtools.common.TTException;
import com.ca.testingtools.common.XMLRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Stand-in for the client framework's server connection: one HTTP GET a request to a service of the
 * dump server stand-in, {@code http://<address>/<service>?cmnd=<command>&user=..&epassw=..&<params>}.
 * A list value is sent as the same parameter repeated and a null value is left out.
 */
public class ServerConnect {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	Logger log = Logger.getLogger(ServerConnect.class.getName());

	private final TTServer server;
	private final String service;

	public ServerConnect(TTServer server, String service) {
		this.server = server;
		this.service = service;
	}

	/**
	 * Sends the command and reads the reply; retry asks once more when the server does not answer.
	 */
	public XMLRequest connect(String command, HashMap<String, Object> params, boolean retry) throws TTException {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		all.put("cmnd", command);
		all.put("user", server.getUser());
		all.put("epassw", server.getEPassword());
		all.putAll(params);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : all.entrySet()) {
			Object value = param.getValue();
			for (Object one : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
				if (one != null)
					query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=')
							.append(URLEncoder.encode(one.toString(), StandardCharsets.UTF_8));
			}
		}
		log.fine(query.toString());
		try (InputStream stream = new URL("http://" + server.getAddress() + "/" + service + "?" + query).openStream()) {
			return new XMLRequest(stream);
		} catch (IOException e) {
			if (retry)
				return connect(command, params, false);
			throw new TTException(e);
		}
	}
}
