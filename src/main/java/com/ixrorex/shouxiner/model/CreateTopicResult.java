package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

/** The id of a created topic. */
public class CreateTopicResult implements IJsonModel {
	public long topicid;
}
