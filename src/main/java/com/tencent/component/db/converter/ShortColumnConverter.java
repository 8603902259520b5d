/*
 * Passes short values unchanged between a field and an INTEGER column. Non-empty text defaults are
 * parsed with Short.valueOf, and empty or null text maps to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class ShortColumnConverter implements ColumnConverter<Short, Short>
{

	@Override
	public Short parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		// Text outside -32768 to 32767, such as "40000", throws NumberFormatException.
		return Short.valueOf(value);
	}

	@Override
	public Short readValue(Cursor cursor, int index)
	{
		return cursor.getShort(index);
	}

	@Override
	public String sqlType()
	{
		return "INTEGER";
	}

	@Override
	public Short toDbValue(Short value)
	{
		return value;
	}

	@Override
	public Short toFieldValue(Short dbValue, ClassLoader loader)
	{
		return dbValue;
	}
	
}
