/*
 * Passes double values unchanged between a field and a REAL column. Non-empty text defaults are
 * parsed with Double.valueOf, and empty or null text maps to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class DoubleColumnConverter implements ColumnConverter<Double, Double>
{

	@Override
	public Double parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		// Text such as "1.5" or "1e3" is accepted. Anything unparseable throws
		// NumberFormatException.
		return Double.valueOf(value);
	}

	@Override
	public Double readValue(Cursor cursor, int index)
	{
		return cursor.getDouble(index);
	}

	@Override
	public String sqlType()
	{
		return "REAL";
	}

	@Override
	public Double toDbValue(Double value)
	{
		return value;
	}

	@Override
	public Double toFieldValue(Double dbValue, ClassLoader loader)
	{
		return dbValue;
	}

}
