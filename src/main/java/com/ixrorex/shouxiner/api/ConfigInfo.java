package com.ixrorex.shouxiner.api;

import com.ixrorex.shouxiner.json.IJsonModel;

/**
 * The interface config: where the push (XMPP) server is.
 */
public class ConfigInfo implements IJsonModel {
	public String imServerIp;
	public int imServerPort;
	public String imServerDomain;
}
