/*
 * Stores a java.util.Date as its epoch-millisecond value in an INTEGER column and rebuilds the
 * Date from that number on read.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Date;

public class DateColumnConverter implements ColumnConverter<Long, Date>
{

	@Override
	public Date parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		
		// A text default must be a decimal millisecond count, so "0" gives the epoch start. Other
		// text throws NumberFormatException.
		return new Date(Long.valueOf(value));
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
