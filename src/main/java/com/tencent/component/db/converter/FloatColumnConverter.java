/*
 * Passes float values unchanged between a field and a REAL column. Non-empty text defaults are
 * parsed with Float.valueOf, and empty or null text maps to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

public class FloatColumnConverter implements ColumnConverter<Float, Float>
{

	@Override
	public Float parseValue(String value)
	{
		if(TextUtils.isEmpty(value))
		{
			return null;
		}
		// Parsing rounds to the nearest float, so "0.1" keeps only float precision.
		return Float.valueOf(value);
	}

	@Override
	public Float readValue(Cursor cursor, int index)
	{
		return cursor.getFloat(index);
	}

	@Override
	public String sqlType()
	{
		return "REAL";
	}

	@Override
	public Float toDbValue(Float value)
	{
		return value;
	}

	@Override
	public Float toFieldValue(Float dbValue, ClassLoader loader)
	{
		return dbValue;
	}

}
