package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * Converts a field of type F to its database column value of type D and back.
 */
public interface ColumnConverter<D, F> {
	/** The field value written as text (as in a default value), or null for empty text. */
	F parseValue(String value);

	D readValue(Cursor cursor, int index);

	/** The column's SQL type. */
	String sqlType();

	F toFieldValue(D dbValue, ClassLoader classLoader);

	D toDbValue(F fieldValue);
}
