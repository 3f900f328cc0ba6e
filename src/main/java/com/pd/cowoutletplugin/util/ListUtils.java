/*
 * Reports whether a list is non-null and holds at least one element.
 */
package com.pd.cowoutletplugin.util;

import java.util.List;

public class ListUtils
{
    public static boolean containChildren(List<?> list)
    {
        return list != null && list.size() > 0 ? true : false;
    }

}
