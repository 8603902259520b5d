/*
 * Keeps a process-wide registry that maps Java field types to the converter that moves their
 * values between fields and SQLite columns, seeded with built-in converters in a static block.
 * getConverter and hasConverter first look for an exact key under the read lock. If none matches,
 * they walk a snapshot of the map in insertion order, take the first registered key the type is
 * assignable to, and cache that match under the write lock. getSqlType builds on getConverter and
 * falls back to TEXT. register adds or replaces entries at any time under the same lock.
 */
package com.tencent.component.db.converter;

import android.os.Parcelable;

import com.qq.taf.jce.JceStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ColumnConverterFactory
{
	/**
	 * Guards converters. Exact lookups and snapshots take the shared read lock, while register and
	 * the subtype cache take the exclusive write lock.
	 */
	private static ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Insertion order decides which supertype wins in the fallback walk. For a type that is both
	 * Parcelable and Serializable, Parcelable wins because it was put first.
	 */
	private static final LinkedHashMap<Class<?>, ColumnConverter<?, ?>> converters = new LinkedHashMap<Class<?>, ColumnConverter<?, ?>>();

	/**
	 * Primitive and boxed forms share one converter instance, as do List and ArrayList, so both
	 * spellings of a field resolve to the same column mapping.
	 */
	static
	{
		BooleanColumnConverter booleanColumnConverter = new BooleanColumnConverter();
		converters.put(boolean.class, booleanColumnConverter);
		converters.put(Boolean.class, booleanColumnConverter);

		ByteArrayColumnConverter byteArrayColumnConverter = new ByteArrayColumnConverter();
		converters.put(byte[].class, byteArrayColumnConverter);

		ByteColumnConverter byteColumnConverter = new ByteColumnConverter();
		converters.put(byte.class, byteColumnConverter);
		converters.put(Byte.class, byteColumnConverter);

		CharColumnConverter charColumnConverter = new CharColumnConverter();
		converters.put(char.class, charColumnConverter);
		converters.put(Character.class, charColumnConverter);

		DateColumnConverter dateColumnConverter = new DateColumnConverter();
		converters.put(Date.class, dateColumnConverter);

		DoubleColumnConverter doubleColumnConverter = new DoubleColumnConverter();
		converters.put(double.class, doubleColumnConverter);
		converters.put(Double.class, doubleColumnConverter);

		FloatColumnConverter floatColumnConverter = new FloatColumnConverter();
		converters.put(float.class, floatColumnConverter);
		converters.put(Float.class, floatColumnConverter);

		IntegerColumnConverter integerColumnConverter = new IntegerColumnConverter();
		converters.put(int.class, integerColumnConverter);
		converters.put(Integer.class, integerColumnConverter);

		LongColumnConverter longColumnConverter = new LongColumnConverter();
		converters.put(long.class, longColumnConverter);
		converters.put(Long.class, longColumnConverter);

		ShortColumnConverter shortColumnConverter = new ShortColumnConverter();
		converters.put(short.class, shortColumnConverter);
		converters.put(Short.class, shortColumnConverter);

		SqlDateColumnConverter sqlDateColumnConverter = new SqlDateColumnConverter();
		converters.put(java.sql.Date.class, sqlDateColumnConverter);

		StringColumnConverter stringColumnConverter = new StringColumnConverter();
		converters.put(String.class, stringColumnConverter);

		JceColumnConverter jceColumnConverter = new JceColumnConverter();
		converters.put(JceStruct.class, jceColumnConverter);

		ListColumnConverter listColumnConverter = new ListColumnConverter();
		converters.put(List.class, listColumnConverter);
		converters.put(ArrayList.class, listColumnConverter);

		ParcelColumnConverter parcelColumnConverter = new ParcelColumnConverter();
		converters.put(Parcelable.class, parcelColumnConverter);

		SerializableColumnConverter serializableColumnConverter = new SerializableColumnConverter();
		converters.put(Serializable.class, serializableColumnConverter);
	}

	/**
	 * Returns null when neither the exact type nor any registered supertype matches. Example:
	 * LinkedList is not a key, so the walk reaches List, which is assignable from it. LinkedList
	 * is then stored against the List converter, and later calls take the exact-key path.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ColumnConverter getConverter(Class fieldType)
	{
		Set<Map.Entry<Class<?>, ColumnConverter<?, ?>>> entrySet = null;
		try
		{
			lock.readLock().lock();
			if (converters.containsKey(fieldType))
			{
				return converters.get(fieldType);
			}
			// A copy, so a put by another thread cannot disturb the walk below.
			entrySet = new LinkedHashMap<Class<?>, ColumnConverter<?, ?>>(converters).entrySet();
		}
		finally
		{
			lock.readLock().unlock();
		}
		
		if(entrySet == null)
			return null;
		
		// fall back to a registered supertype and cache it for this type
		for (Map.Entry<Class<?>, ColumnConverter<?, ?>> entry : entrySet)
		{
			// The key must be the same as fieldType or a superclass or interface of it. A
			// primitive class such as int.class matches only itself.
			if (entry.getKey().isAssignableFrom(fieldType))
			{
				try
				{
					lock.writeLock().lock();
					// The write lock is taken only after the read lock has been released. A
					// ReentrantReadWriteLock cannot upgrade a held read lock, so taking it earlier
					// would block forever.
					converters.put(fieldType, entry.getValue());
				}
				finally
				{
					lock.writeLock().unlock();
				}
				
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * A type with no converter, exact or inherited, becomes a TEXT column.
	 */
	public static String getSqlType(Class<?> fieldType)
	{
		ColumnConverter converter = getConverter(fieldType);
		if (converter != null)
		{
			return converter.sqlType();
		}
		return "TEXT";
	}

	/**
	 * Replacing an existing key keeps that key's original place in the walk order. A new key goes
	 * to the end, behind every built-in supertype. Subtypes already cached keep the converter they
	 * resolved to earlier.
	 */
	public static void register(Class<?> fieldType, ColumnConverter<?, ?> converter)
	{
		try
		{
			lock.writeLock().lock();
			converters.put(fieldType, converter);
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	/**
	 * Performs the same lookup as getConverter, including caching the matched supertype, but
	 * reports only whether a converter exists.
	 */
	public static boolean hasConverter(Class<?> fieldType)
	{
		Set<Map.Entry<Class<?>, ColumnConverter<?, ?>>> entrySet = null;
		try
		{
			lock.readLock().lock();
			if (converters.containsKey(fieldType))
			{
				return true;
			}
			// A copy, so a put by another thread cannot disturb the walk below.
			entrySet = new LinkedHashMap<Class<?>, ColumnConverter<?, ?>>(converters).entrySet();
		}
		finally
		{
			lock.readLock().unlock();
		}
		
		if(entrySet == null)
			return false;
		
		for (Map.Entry<Class<?>, ColumnConverter<?, ?>> entry : entrySet)
		{
			if (entry.getKey().isAssignableFrom(fieldType))
			{
				try
				{
					lock.writeLock().lock();
					converters.put(fieldType, entry.getValue());
				}
				finally
				{
					lock.writeLock().unlock();
				}
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Every member is static, so instances are not needed.
	 */
	private ColumnConverterFactory()
	{
	}
}
