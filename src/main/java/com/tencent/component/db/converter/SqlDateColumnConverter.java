/*
 * Stores a java.sql.Date as its epoch-millisecond value in an INTEGER column and rebuilds a
 * java.sql.Date from that number. It keeps the subclass type separate from the java.util.Date
 * converter.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import java.sql.Date;

public class SqlDateColumnConverter implements ColumnConverter<Long, Date>
{

	@Override
	public Date parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		
		// A text default must be a decimal millisecond count, so "86400000" is one day after the
		// epoch start. Other text throws NumberFormatException.
		return new java.sql.Date(Long.valueOf(value));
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
	public Date toFieldValue(Long dbValue, ClassLoader loader)
	{
		return new Date(dbValue);
	}

	@Override
	public Long toDbValue(Date fieldValue)
	{
		if(fieldValue == null)
		{
			return null;
		}
		return Long.valueOf(fieldValue.getTime());
	}
}
