/*
 * Multi-valued string map whose lookups ignore key case but keep the spelling a key was first
 * stored with. Two insertion-ordered maps work together: originalKeys maps the English-lowercased
 * key to its stored spelling, and entries maps that spelling to the value list. The add, replace,
 * delete and clear methods keep both maps in step, and each lookup goes from lowercased key to
 * stored spelling to values. add appends to existing values, while replace and put overwrite them,
 * and the fluent methods return this for chaining.
 */
package com.tencent.component.net.http;

import com.tencent.component.annotation.PluginApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@PluginApi(since = 8)
public class FluentCaseInsensitiveStringsMap implements Iterable<Map.Entry<String, List<String>>>, Map<String, List<String>> {

    /**
     * Stored spelling to value list; this spelling is what iteration, equals and toString show.
     */
    private final Map<String, List<String>> entries;
    /**
     * Lowercased key to stored spelling; its key set is the case-insensitive index used by get and
     * containsKey.
     */
    private final Map<String, String> originalKeys;

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap() {
        this.entries = new LinkedHashMap<String, List<String>>();
        this.originalKeys = new LinkedHashMap<String, String>();
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap(FluentCaseInsensitiveStringsMap ref) {
        this();
        if (ref != null) {
            for (Entry<String, List<String>> entry : ref) {
                add(entry.getKey(), entry.getValue());
            }
        }
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap(Map<String, List<String>> ref) {
        this();
        if (ref != null) {
            for (Entry<String, List<String>> entry : ref.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
    }

    public static boolean hasElements(Object[] objects) {
        return (objects != null) && (objects.length != 0);
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap add(String key, String... values) {
        // A null or empty varargs array adds nothing, and the key is not created.
        if (hasElements(values)) {
            add(key, Arrays.asList(values));
        }

        return this;
    }

    @SuppressWarnings("unchecked")
    private List<String> toStringList(Collection<?> values) {
        List<String> valueList = null;
        if (values != null) {
            for (String value : (Collection<String>) values) {
                String svalue = (value != null) ? value : "";

                if (valueList == null) {
                    valueList = new ArrayList<String>();
                }

                valueList.add(svalue);
            }
        }

        return valueList;
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap add(String key, Collection<?> values) {
        if (key != null) {
            List<String> valueList = toStringList(values);
            if (valueList != null) {
                // Locale.ENGLISH makes lowercasing independent of the default locale.
                String lowerKey = key.toLowerCase(Locale.ENGLISH);
                String origKey = originalKeys.get(lowerKey);

                List<String> prevValues = null;
                // The first spelling wins: add("Content-Type", "a") then add("content-type", "b")
                // gives one entry, "Content-Type" = [a, b].
                if (origKey == null) {
                    originalKeys.put(lowerKey, key);
                    origKey = key;
                } else {
                    prevValues = entries.get(origKey);
                }
                if (prevValues == null) {
                    prevValues = new ArrayList<String>();
                    entries.put(origKey, prevValues);
                }
                prevValues.addAll(valueList);
            }
        }
        return this;
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap addAll(FluentCaseInsensitiveStringsMap ref) {
        if (ref != null) {
            for (Entry<String, List<String>> entry : ref) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * @return Fluent implementation
     */
    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap addAll(Map<String, List<String>> ref) {
        if (ref != null) {
            for (Entry<String, List<String>> entry : ref.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap replace(String key, String... values) {
        return replace(key, (Collection<?>) Arrays.asList(values));
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap replace(String key, Collection<?> values) {
        if (key != null) {
            List<String> valueList = toStringList(values);

            String lowerKey = key.toLowerCase(Locale.ENGLISH);
            String origKey = originalKeys.get(lowerKey);
            // A null or empty collection deletes the key instead of storing an empty list.
            if (valueList == null) {
                // remove values for the key
                originalKeys.remove(lowerKey);
                if (origKey != null) {
                    entries.remove(origKey);
                }
            } else {
                // A new spelling replaces the stored one. After add("Accept", "a"),
                // replace("ACCEPT", "b") leaves only "ACCEPT" = [b], and that entry moves to the
                // end of iteration order because it is reinserted.
                if (!key.equals(origKey)) {
                    originalKeys.put(lowerKey, key);
                    entries.remove(origKey);
                    origKey = key;
                }
                // set values for the key
                entries.put(origKey, valueList);
            }
        }

        return this;
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap replaceAll(FluentCaseInsensitiveStringsMap ref) {
        if (ref != null) {
            for (Entry<String, List<String>> entry : ref) {
                replace(entry.getKey(), (Collection<?>) entry.getValue());
            }
        }
        return this;
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap replaceAll(Map<String, List<String>> ref) {
        if (ref != null) {
            for (Entry<String, List<String>> entry : ref.entrySet()) {
                replace(entry.getKey(), (Collection<?>) entry.getValue());
            }
        }
        return this;
    }

    @PluginApi(since = 8)
    public List<String> put(String key, List<String> values) {
        if (key == null) {
            throw new NullPointerException("Null keys are not allowed");
        }
        List<String> prevValues = get(key);
        replace(key, (Collection<?>) values);
        return prevValues;
    }

    @Override
    @PluginApi(since = 8)
    @SuppressWarnings("unchecked")
    public void putAll(Map<? extends String, ? extends List<String>> map) {
        // Goes through replaceAll, so each key's values are overwritten rather than appended.
        replaceAll((Map<String, List<String>>) map);
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap delete(String key) {
        if (key != null) {
            String lowerKey = key.toLowerCase(Locale.ENGLISH);
            String origKey = originalKeys.remove(lowerKey);
            if (origKey != null) {
                entries.remove(origKey);
            }
        }
        return this;
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap deleteAll(String ... keys) {
        if (keys != null) {
            for (String key :  keys) {
                // Goes through remove, which skips null keys.
                remove(key);
            }
        }
        return this;
    }

    @PluginApi(since = 8)
    public FluentCaseInsensitiveStringsMap deleteAll(Collection<String> keys) {
        if (keys != null) {
            for (String key :  keys) {
                remove(key);
            }
        }
        return this;
    }

    @Override
    @PluginApi(since = 8)
    public List<String> remove(Object key) {
        if (key == null) {
            return null;
        }

        List<String> result = get(key.toString());
        delete(key.toString());
        return result;
    }

    @Override
    @PluginApi(since = 8)
    public void clear() {
        originalKeys.clear();
        entries.clear();
    }

    @Override
    @PluginApi(since = 8)
    public Iterator<Entry<String, List<String>>> iterator() {
        Set<Entry<String, List<String>>> entrySet = entries.entrySet();
        // The wrapper blocks removal through the iterator, which would drop an entry from entries
        // while leaving its originalKeys mapping behind.
        final Set<Entry<String, List<String>>> uentrySet = Collections.unmodifiableSet(entrySet);
        return uentrySet.iterator();
    }

    @Override
    @PluginApi(since = 8)
    public Set<String> keySet() {
        // Returns a new set of stored spellings, so changing it does not change the map.
        return new LinkedHashSet<String>(originalKeys.values());
    }

    @Override
    @PluginApi(since = 8)
    public Set<Entry<String, List<String>>> entrySet() {
        // Returns the live view of entries keyed by stored spelling.
        return entries.entrySet();
    }

    @Override
    @PluginApi(since = 8)
    public int size() {
        return entries.size();
    }

    @Override
    @PluginApi(since = 8)
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    @PluginApi(since = 8)
    public boolean containsKey(Object key) {
        // Matches case-insensitively: containsKey("accept") is true after add("Accept", "x").
        return (key == null) ? false : originalKeys.containsKey(key.toString().toLowerCase(Locale.ENGLISH));
    }

    @Override
    @PluginApi(since = 8)
    public boolean containsValue(Object value) {
        // Compares whole value lists, so the argument must be a List such as ["x"], not a single
        // string.
        return entries.containsValue(value);
    }

    @PluginApi(since = 8)
    public String getFirstValue(String key) {
        List<String> firstValues = get(key);
        // Returns null for a missing key and an empty string for a key whose list is empty.
        return (firstValues == null) ? null : (firstValues.isEmpty() ? "" : firstValues.get(0));
    }

    @PluginApi(since = 8)
    public String getJoinedValue(String key, String separator) {
        List<String> foundValues = get(key);
        if (foundValues == null) {
            return null;
        }
        if (foundValues.size() == 1) {
            return foundValues.get(0);
        }

        StringBuilder result = new StringBuilder();
        for (String value : foundValues) {
            // The separator is added only once something has been written, so ["a", "b"] with ", "
            // gives "a, b", while ["", "b"] gives just "b".
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(value);
        }
        return result.toString();
    }

    @Override
    @PluginApi(since = 8)
    public List<String> get(Object key) {
        if (key == null) {
            return null;
        }
        String lowerKey = key.toString().toLowerCase(Locale.ENGLISH);
        String origKey = originalKeys.get(lowerKey);
        return (origKey == null) ? null : entries.get(origKey);
    }

    @Override
    @PluginApi(since = 8)
    public Collection<List<String>> values() {
        return entries.values();
    }

    @Override
    @PluginApi(since = 8)
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FluentCaseInsensitiveStringsMap other = (FluentCaseInsensitiveStringsMap) obj;
        // Only entries are compared, so spelling matters: a map holding "Accept" differs from one
        // holding "accept" with the same values.
        if (entries == null) {
            if (other.entries != null) {
                return false;
            }
        } else if (!entries.equals(other.entries)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (entries == null) ? 0 : entries.hashCode();
    }

    @Override
    public String toString() {
        // Each entry is quoted as key=v1, v2, and entries are joined by "; ", for example
        // "Accept=a, b"; "Host=x".
        StringBuilder builder = new StringBuilder();
        for (Entry<String, List<String>> entry : entries.entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append("\"");
            builder.append(entry.getKey());
            builder.append("=");
            boolean needsComa = false;
            for (String value : entry.getValue()) {
                if (needsComa) {
                    builder.append(", ");
                } else {
                    needsComa = true;
                }
                builder.append(value);
            }
            builder.append("\"");
        }
        return builder.toString();
    }

}
