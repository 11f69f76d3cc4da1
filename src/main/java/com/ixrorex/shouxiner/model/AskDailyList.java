/*
 * One page of daily articles parsed from a JSON reply.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

/** A page of dailies. */
public class AskDailyList implements IJsonModel {
	/**
	 * The JSON reader builds each element of this list as an AskDaily.
	 */
	@JsonList(itemType = AskDaily.class)
	public List<AskDaily> askDailies;
}
