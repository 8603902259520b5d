/*
 * Passes int values unchanged between a field and an INTEGER column. Non-empty text defaults are
 * parsed with Integer.valueOf, and empty or null text maps to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class IntegerColumnConverter implements ColumnConverter<Integer, Integer>
{

	@Override
	public Integer parseValue(String value)
	{
		if( TextUtils.isEmpty(value))
		{
			return null;
		}
		// Text outside the int range, such as "3000000000", throws NumberFormatException rather
		// than wrapping around.
		return Integer.valueOf(value);
	}

	@Override
	public Integer readValue(Cursor cursor, int index)
	{
		return cursor.getInt(index);
	}

	@Override
	public
	String sqlType()
	{
		return "INTEGER";
	}

	@Override
	public Integer toDbValue(Integer value)
	{
		return value;
	}

	@Override
	public Integer toFieldValue(Integer dbValue, ClassLoader loader)
	{
		return dbValue;
	}

}
