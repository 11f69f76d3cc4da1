/*
 * JSON-filled, Serializable record for one ask-area message, classified by type and subType
 * against the constants below. Depending on the kind, it carries a reply user and audio,
 * participant counts and users, or the support state and count.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class AskNewMessage implements IJsonModel, Serializable {
	/**
	 * Values repeat across these names (ASK_TYPE_DAILY and ASK_TYPE_QUESTION_BE_REPLY are both 3),
	 * so a number only has meaning next to the field it is compared with.
	 */
	public static final int ASK_TYPE_DAILY = 3;
	public static final int ASK_TYPE_DAILY_SUBTYPE_NEW_ARTICLE = 0;
	public static final int ASK_TYPE_QUESTION = 2;
	public static final int ASK_TYPE_QUESTION_BE_REPLY = 3;
	public static final int ASK_TYPE_QUESTION_SUBTYPE_ANSWERED = 2;
	public static final int ASK_TYPE_QUESTION_SUPPORTED = 4;
	public static final int ASK_TYPE_VOTE = 1;
	public static final int ASK_TYPE_VOTE_SUBTYPE_BE_REPLY = 3;
	public static final int ASK_TYPE_VOTE_SUBTYPE_COMMENTED = 2;
	public static final int ASK_TYPE_VOTE_SUBTYPE_JOIN_VOTE = 1;

	/**
	 * Kept fixed so that serialized instances still read back after the class changes.
	 */
	private static final long serialVersionUID = 2612372088547360319L;
	
	/**
	 * 消息记录类型
	 */
	public int type;
	
	/**
	 * 子类型
	 */
	public int subType;
	
	
	/**
	 * 消息对应的记录id
	 */
	public long id;
	
	
	/**
	 * 关联记录的id
	 */
	public long subId;

	/**
	 * 消息记录创建时间戳
	 */
	@JsonAlias("createTs")
	public long time;
	
	
	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 内容
	 */
	public String content;
	

	/**
	 * 外链
	 */
	public String url;
	
	
	/**
	 * 回复用户
	 */
	public Question.AskAuthor replyUser;

	
	/**
	 * 回复语音
	 */
	public Question.AudioInfo audio;

	
	/**
	 * 参与全部用户人数(总人数)
	 */
	public int totalParticipantUserCount;
	
	
	public int participantUserCount;	//参与人数
	
	/**
	 * Names the element type, which generic erasure hides from the filler at run time.
	 */
	@JsonList(itemType = UserBase.class)
	public List<UserBase> participantUserList;	//参与的用户
	
	/**
	 *  用户是否点赞赞同
	 */
	public boolean hasSupport = false;

	/**
	 * 赞同数
	 */
	public int agreeCount;
	
}
