/*
 * Moves String values unchanged between a field and a TEXT column. Writes go through
 * toStringValue, and text defaults are returned as given, including null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

public class StringColumnConverter implements ColumnConverter<String, String>
{

	@Override
	public String parseValue(String value)
	{
		return value;
	}

	@Override
	public String readValue(Cursor cursor, int index)
	{
		return cursor.getString(index);
	}

	@Override
	public String sqlType()
	{
		return "TEXT";
	}

	@Override
	public String toDbValue(String value)
	{
		return toStringValue(value);
	}

	@Override
	public String toFieldValue(String dbValue, ClassLoader loader)
	{
		return dbValue;
	}

	/**
	 * Returns its argument unchanged. toDbValue delegates to it for every write.
	 */
	public String toStringValue(String value)
	{
		return value;
	}

}
