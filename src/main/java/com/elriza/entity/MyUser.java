package com.elriza.entity;

/**
 * MySharedPreferences.getUser() 读出的本地账号(name, pwd, iscom, id)；成员都在 User 中
 */
public class MyUser extends User {
}
