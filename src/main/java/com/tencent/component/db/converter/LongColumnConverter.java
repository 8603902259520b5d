/*
 * Passes long values unchanged between a field and an INTEGER column. Non-empty text defaults are
 * parsed with Long.valueOf, and empty or null text maps to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class LongColumnConverter implements ColumnConverter<Long, Long>
{

	@Override
	public Long parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		// Text must be a plain decimal such as "42". Values like "1.0" throw
		// NumberFormatException.
		return Long.valueOf(value);
	}

	@Override
	public Long readValue(Cursor cursor, int index)
	{
		return cursor.getLong(index);
	}

	@Override
	public String sqlType()
	{
		return "INTEGER";
	}

	@Override
	public Long toDbValue(Long value)
	{
		return value;
	}

	@Override
	public Long toFieldValue(Long dbValue, ClassLoader loader)
	{
		return dbValue;
	}
}
