package com.ca.testingtools.core;

/**
 * Stand-in for the client framework's server definition, as the Profiles view reads it from the
 * profile file: name, host:port address, user and password.
 */
public class TTServer {
	static final String cacopyright = "Copyright \u00a9 2016 Example Corp";

	private final String name;
	private final String address;
	private final String user;
	private final String password;

	public TTServer(String name, String address, String user, String password) {
		this.name = name;
		this.address = address;
		this.user = user;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return String.format("%s (%s)", name, address);
	}

	public String getAddress() {
		return address;
	}

	public String getUser() {
		return user;
	}

	public String getEPassword() {
		return password;
	}

	/**
	 * The server definitions of this stand-in never change while the IDE runs, so no observer is
	 * ever told of a change.
	 */
	public void registerStatusObserver(TTServerObserver observer) {
	}
}
