/*
 * Orders GroupMemberBean entries by sort letter, putting "@" first and "其" last and the remaining
 * letters in plain string order.
 */
package com.elriza.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<GroupMemberBean>{

	@Override
	public int compare(GroupMemberBean lhs, GroupMemberBean rhs) {
		if (lhs.getSortLetters().equals(rhs.getSortLetters())) return 0;
		if(lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("其"))
		{
			return -1;
		}else if(lhs.getSortLetters().equals("其") || rhs.getSortLetters().equals("@")){
			return 1;
		}else{
			return lhs.getSortLetters().compareTo(rhs.getSortLetters());
		}
	}

}
