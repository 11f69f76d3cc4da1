/*
 * A daily article parsed from JSON. It is Serializable so it can travel between screens as an
 * intent extra.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;

import java.io.Serializable;

/** A daily article. */
public class AskDaily implements IJsonModel, Serializable {
	public long id;
	public String title;
	public String content;
	/**
	 * The JSON key createTs fills this field.
	 */
	@JsonAlias("createTs")
	public long time;
}
