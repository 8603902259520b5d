/*
 * Stores a char field as its numeric code in an INTEGER column and rebuilds it by casting that int
 * back to char.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class CharColumnConverter implements ColumnConverter<Integer, Character>
{

	@Override
	public Character parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		
		// Only the first character of a text default is kept, so "abc" parses to 'a'.
		return Character.valueOf(value.charAt(0));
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
	public Character toFieldValue(Integer dbValue, ClassLoader loader)
	{
		return Character.valueOf((char)dbValue.intValue());
	}

	@Override
	public Integer toDbValue(Character fieldValue)
	{
		if(fieldValue == null)
		{
			return null;
		}
		
		// The char widens to its code point value, so 'A' is stored as 65.
		return Integer.valueOf(fieldValue.charValue());
	}
	
	
	
}
