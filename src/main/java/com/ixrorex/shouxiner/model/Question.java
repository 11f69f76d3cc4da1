/*
 * JSON-filled, Serializable model of a question, with nested types for its category, author, top
 * answer and audio. Plain fields are filled automatically. attachs is excluded from that pass and
 * is built in onAfterFillJsonModel from each attachment object's "url". AudioInfo also tracks a
 * local file path, which hasLocalCache uses to report whether cached audio exists.
 */
package com.ixrorex.shouxiner.model;

import android.text.TextUtils;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonCustomFill
public class Question implements IJsonModel, Serializable {
	public long id;					//问题id
	public String title;			//问题标题
	public String content;			//问题内容
	public int followCount;			//关注数
	public int answerCount;			//回答数
	public long expire;				//过期时间
	@JsonAlias("createTs")
	public long time;				//提问时间
	public int status;
	public int type;				//类型，见TYPE
	/**排名第一的回答*/
	public HotAnswer hotAnswer;	
	/**提问者*/
	public UserBase sender;
	public boolean isForward;
	public boolean isFollowed;		//是否关注过
	public boolean isTopmost;
	
	@JsonAlias("rewardPrice")
	public int price;				//悬赏金额
	public Category category;		//分类
	public int forwardCount;
	@JsonIgnore
	public List<String> attachs;	//附件地址
	
	/**
	 * Leaves attachs null when the JSON has no "attachs" array, and adds one url string per
	 * element in array order.
	 */
	private void onAfterFillJsonModel(JSONObject json) {
		JSONArray jaAttachs = json.optJSONArray("attachs");
		if (jaAttachs != null) {
			attachs = new ArrayList<String>(jaAttachs.length());
			for (int i = 0; i < jaAttachs.length(); i++) {
				JSONObject jo = jaAttachs.optJSONObject(i);
				String url = jo.optString("url");
				attachs.add(url);
			}
		}
	}
	
	/**
	 * Compare against the TYPE constants.
	 */
	public boolean isType(int type) {
		return this.type == type;
	}
	
	/**问题类型*/
	public static class TYPE {
		public static final int NORMAL = 2;			//普通提问
		public static final int REWARD = 3;			//悬赏提问
		public static final int DAO = 4;
	}
	
	/**类型*/
	public static class Category implements IJsonModel, Serializable {
		public long id;						//类型id
		public String name;					//类型名称
	}
	
	/**提问用户回复用户*/
	public static class AskAuthor extends UserBase {
		public static final int ASK_AUTHOR_NORMAL = 0;		//普通用户
		public static final int ASK_AUTHOR_EXPERT = 1;		//专家
		public int asksIdentity;							//用户身份
		public String sign;									//专家介绍
	}
	
	/**排名第一的回答*/
	public static class HotAnswer implements IJsonModel, Serializable {
		public long id;					//回复id
		public String content;			//回复内容
		public int agreeCount;			//赞同数
		public AudioInfo audio;			//声音回复内容
		public UserBase replyto;		//被回复者相关信息
		public AskAuthor author;		//回复者相关信息
	}
	
	/**声音*/
	public static class AudioInfo implements IJsonModel, Serializable {
		public String url;				//声音地址
		public long duration;			//声音长度
		
		@JsonIgnore
		public String filePath;
		
		/**
		 * 本地是否有音频缓存文件
		 */
		public boolean hasLocalCache() {
			// True only when a path is set and the file exists on disk right now.
			return (TextUtils.isEmpty(filePath) == false && new File(filePath).exists());
		}
	}
}
