package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/** A badge (honor) given to praised students. type -1: praise, -2: improvement. */
public class Badge implements IJsonModel {
	public long id;
	public String name;
	public String icon;
	public int type;
}
