package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/** Reply to an action that may complete a novice task: userTaskAward is set when it did. */
public class NoviceTaskBase implements IJsonModel {
	public UserTaskAward userTaskAward;

	public static class UserTaskAward implements IJsonModel, Serializable {
		public String taskName;
		public int award;
	}
}
