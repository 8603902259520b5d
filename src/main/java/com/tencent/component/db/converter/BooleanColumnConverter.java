/*
 * Maps a boolean field to an SQLite INTEGER column that holds 1 for true and 0 for false. Text
 * defaults may be either a single digit or a word such as "true".
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class BooleanColumnConverter implements ColumnConverter<Integer, Boolean>
{

	@Override
	public Boolean parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		
		// A one-character string is true only when it is "1", so "0" and "t" both give false.
		// Longer text goes to Boolean.valueOf, which accepts "true" in any case.
		if(value.length() == 1)
		{
			return "1".equals(value);
		}
		return Boolean.valueOf(value);
	}

	@Override
	public Integer readValue(Cursor cursor, int index)
	{
		return cursor.getInt(index);
	}

	@Override
	public String sqlType()
	{
		return "INTEGER";
	}

	@Override
	public Boolean toFieldValue(Integer dbValue, ClassLoader classLoader)
	{
		// Any stored value other than 1, such as 2 or -1, reads back as false.
		return Integer.valueOf(1).compareTo(dbValue) == 0;
	}

	@Override
	public Integer toDbValue(Boolean fieldValue)
	{
		if(fieldValue == null)
			return null;
		
		return Boolean.TRUE.compareTo(fieldValue) == 0 ? 1 : 0;
	}

}
