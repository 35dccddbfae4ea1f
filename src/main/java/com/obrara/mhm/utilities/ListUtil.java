/*
 * Null-safe emptiness check in which a null list counts as empty.
 */
package com.obrara.mhm.utilities;

import java.util.List;

public class ListUtil
{
	public static <E> boolean isEmpty(List<E> list)
	{
		return (list == null || list.isEmpty());
	}
}
