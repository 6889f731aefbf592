/*
 * Gives BaseInfo a no-argument constructor and one that forwards a store id and name.
 */
package com.elriza.entity;

public class GroupInfo extends BaseInfo{
	
	
	public GroupInfo()
	{
		
	}
	
	public GroupInfo(String storeid,String stname)
	{
		super(storeid, stname);
	}
	
}
