package com.se.gxl.edm.helpers;

import com.se.gxl.forum.service.models.ForumOptions;

/**
 * Just a ForumOptions plus authorization
 */
public class EdmOptions extends ForumOptions {
	/**
	 * Raw Authorization header value; null when built without one.
	 */
	String authorizationToken;

	public EdmOptions(String username, Integer role, String authorizationToken) {
		super(username, role);
		this.authorizationToken = authorizationToken;
	}

	public EdmOptions(String username, Integer role) {
		super(username, role);
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public EdmOptions setUsername(final String username) {
		this.username = username;
		return this;
	}

	/**
	 * @return the role
	 */
	public Integer getRole() {
		return role;
	}

	/**
	 * @param role the role to set
	 */
	public EdmOptions setRole(Integer role) {
		this.role = role;
		return this;
	}

	public String getAuthorizationToken() {
		return authorizationToken;
	}
	
}
