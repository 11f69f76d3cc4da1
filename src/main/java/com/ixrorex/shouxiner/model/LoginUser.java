package com.ixrorex.shouxiner.model;

/**
 * The signed-in user: suid is the XMPP password for jid, token identifies the session to the API.
 */
public class LoginUser extends User {
	public String suid;
	public String token;
}
