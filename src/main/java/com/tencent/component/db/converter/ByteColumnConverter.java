/*
 * Stores a byte field in an INTEGER column, reading it back as an int and narrowing it. Empty text
 * defaults parse to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class ByteColumnConverter implements ColumnConverter<Byte, Byte>
{

	@Override
	public Byte parseValue(String value)
	{
		if (TextUtils.isEmpty(value))
		{
			return null;
		}
		return Byte.valueOf(value);
	}

	@Override
	public Byte readValue(Cursor cursor, int index)
	{
		// The cast keeps only the low eight bits, so a stored 200 reads back as -56.
		return (byte) cursor.getInt(index);
	}

	@Override
	public String sqlType()
	{
		return "INTEGER";
	}

	@Override
	public Byte toDbValue(Byte value)
	{
		return value;
	}

	@Override
	public Byte toFieldValue(Byte dbValue, ClassLoader loader)
	{
		return dbValue;
	}

}
