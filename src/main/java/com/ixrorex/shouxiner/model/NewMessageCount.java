/*
 * A JSON reply carrying one count, asksCount.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/** Unread message counts. */
public class NewMessageCount implements IJsonModel {
	public int asksCount;
}
