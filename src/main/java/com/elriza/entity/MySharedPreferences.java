/*
 * Saves and loads one user's login fields in the private SharedPreferences file "user", under the
 * keys name, pwd, iscom and id. Use the five-argument constructor before calling setUser, because
 * setUser writes the field values. After the one-argument constructor those fields are null.
 * getUser and clearData use only the context, so either constructor works for them. clearData
 * writes empty strings instead of removing the keys. That makes a cleared store and a
 * never-written store look the same to getUser.
 */
package com.elriza.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用Sharedpreferences保存数据,并提供返回数据
 *
 */
public class MySharedPreferences {
	private Context context;
	private String name;
	private String pwd ;
	private String iscom;
	private String id;
	/**
	 * @param context 上下文
	 */
	public MySharedPreferences(Context context) {
		super();
		this.context = context;
	}
	
/**
 * 储存数据
 * @param context 为上下文参数
 * @param name 用户账号
 * @param pwd 用户密码
 * @param iscom 隐藏字段
 * @param id 用户id号
 */
	public MySharedPreferences(Context context, String name, String pwd,
			String iscom, String id) {
		super();
		this.context = context;
		this.name = name;
		this.pwd = pwd;
		this.iscom = iscom;
		this.id = id;
	}
	public void setUser(){
		// commit writes synchronously on the calling thread. Its boolean success result is ignored
		// here.
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit =sp.edit();
		edit.putString("name", name);
		edit.putString("pwd", pwd);
		edit.putString("iscom", iscom);
		edit.putString("id", id);
		edit.commit();
	}

	public MyUser getUser() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		MyUser user =new MyUser();
		// Every key defaults to "", so the returned MyUser never gets null from a missing key. An
		// empty name means no user has been saved, or the data was cleared.
		user.setUser(sp.getString("name", ""));
		user.setPwd(sp.getString("pwd", ""));
		user.setIscom( sp.getString("iscom", ""));
		user.setId(sp.getString("id", ""));
		return user;
	}

	/** 清除数据 **/
	public void clearData() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
	     // Overwrites all four keys with "" instead of removing them. After this, getUser returns
	     // the same all-empty user that it returns before any save.
	     edit.putString("name", "");
			edit.putString("pwd", "");
			edit.putString("iscom", "");
			edit.putString("id", "");
			edit.commit();
		
	}
	
}
