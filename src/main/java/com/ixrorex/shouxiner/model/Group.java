package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/** A group (class) and the signed-in user's member type in it (0: ordinary member). */
public class Group implements IJsonModel, Serializable {
	public long id;
	public String nickName;
	public int memberType;
}
