/*
 * Passes a byte array unchanged to and from an SQLite BLOB column. Text defaults are not parsed
 * and always give null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

public class ByteArrayColumnConverter implements ColumnConverter<byte[], byte[]>
{

	@Override
	public byte[] parseValue(String value)
	{
		return null;
	}

	@Override
	public byte[] readValue(Cursor cursor, int index)
	{
		return cursor.getBlob(index);
	}

	@Override
	public String sqlType()
	{
		return "BLOB";
	}

	@Override
	public byte[] toDbValue(byte[] value)
	{
		return value;
	}

	@Override
	public byte[] toFieldValue(byte[] fieldValue, ClassLoader loader)
	{
		return fieldValue;
	}
	
}
