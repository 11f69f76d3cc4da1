/*
 * A question category parsed from JSON, holding a numeric id and a display name.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/** A question category. */
public class AskCategory implements IJsonModel {
	public int id;
	public String name;
}
