package com.pd.jlm.util;

import java.util.List;

/**
* 集合工具类
*/
public class ListUtils {

/**
 * 集合是否存在值
 * @param list
 * @return
*/
public static boolean isContainEntity(List<?> list){
	// A null list and an empty list both give false.
	if(list!=null&&list.size()>0){
		return true;
	}
	return false;
}

}
