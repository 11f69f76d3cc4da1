package com.ixrorex.shouxiner.model;

/**用户*/
public class User extends UserBase {
	public String jid;				//即时通讯账号
	public int gender;				//性别
}
