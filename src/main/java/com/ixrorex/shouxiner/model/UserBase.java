/*
 * The base user fields that User, and through it ContactUser and LoginUser, inherit. It is
 * Serializable so users can travel in intents.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

/**用户基本信息*/
public class UserBase implements IJsonModel, Serializable {
	public long uid;				//用户id
	public String userName;			//用户名
	public String icon;				//头像地址
}
