/*
 * Persists one key's entries and one pending text as java.util.Properties files in the storage
 * folder. Entries go to "<key>.strict.properties" or "<key>.plain.properties", chosen by the
 * strict flag, and the text goes to "<key>.value.properties". Every write replaces a whole file,
 * and every read builds a fresh map or value from disk.
 */
package app.cache;

import app.storage.StorageContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** Stores a TextCache's entries and pending text as properties files named after its key. */
final class TextWriter {
    private final StorageContext context;

    TextWriter(StorageContext context) {
        this.context = context;
    }

    private File entriesFile(String key, boolean strict) {
        return context.file(key + (strict ? ".strict" : ".plain") + ".properties");
    }

    private File valueFile(String key) {
        return context.file(key + ".value.properties");
    }

    /** The stored entries; empty when nothing was stored or the file can't be read. */
    Map<String, String> read(String key, boolean strict) {
        Map<String, String> entries = new HashMap<>();
        Properties properties = load(entriesFile(key, strict));
        for (String name : properties.stringPropertyNames()) {
            entries.put(name, properties.getProperty(name));
        }
        return entries;
    }

    /** The stored pending text, or null. */
    String build(String key) {
        return load(valueFile(key)).getProperty("value");
    }

    void write(String key, Map<String, String> entries, boolean strict) {
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            // Properties rejects null values, so entries holding null are left out and read back
            // as absent.
            if (entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        store(entriesFile(key, strict), properties);
    }

    void writeValue(String key, String value) {
        Properties properties = new Properties();
        // A null text still rewrites the file, leaving it empty, so a later build returns null
        // instead of an older text.
        if (value != null) {
            properties.setProperty("value", value);
        }
        store(valueFile(key), properties);
    }

    private static Properties load(File file) {
        Properties properties = new Properties();
        // A missing file and an unreadable one both give an empty set; clear drops any pairs
        // loaded before the failure.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                properties.clear();
            }
        }
        return properties;
    }

    private static void store(File file, Properties properties) {
        // FileOutputStream truncates the file first, so the new set replaces the old one entirely.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException ignored) {
            // the cache keeps its entries in memory; the next change writes them again
        }
    }
}
