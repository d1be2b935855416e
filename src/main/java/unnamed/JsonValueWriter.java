/*
 * Walks a value recursively and writes it straight to the writer. Nested maps and lists recurse
 * through add; any other type is converted by an encoder and the result goes through add again.
 * add returns this so calls can chain, and finish flushes the writer but does not close it.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a value as JSON: maps, lists, strings, numbers, booleans and null as they are, any other type through
 * its encoder, found by class, else through the fallback.
 */
public final class JsonValueWriter {
   public final Writer writer;
   private final HashMap<Class<?>, FallbackEncoder> objectEncoders;
   private final HashMap<Class<?>, FallbackEncoder> valueEncoders;
   private final FallbackEncoder fallbackEncoder;
   private final boolean ignoreNulls;

   public JsonValueWriter(Writer writer, HashMap<Class<?>, FallbackEncoder> objectEncoders,
         HashMap<Class<?>, FallbackEncoder> valueEncoders, FallbackEncoder fallbackEncoder, boolean ignoreNulls) {
      this.writer = writer;
      this.objectEncoders = objectEncoders;
      this.valueEncoders = valueEncoders;
      this.fallbackEncoder = fallbackEncoder;
      this.ignoreNulls = ignoreNulls;
   }

   public JsonValueWriter add(Object value) throws IOException {
      if (value == null) {
         this.writer.write("null");
      } else if (value instanceof String) {
         // quote adds the surrounding quotes and escapes the text; for example, a"b is written as
         // "a\"b".
         this.writer.write(JSONObject.quote((String) value));
      } else if (value instanceof Number || value instanceof Boolean) {
         this.writer.write(value.toString());
      } else if (value instanceof Map) {
         // The separator also acts as a flag: it stays "{" until an entry is written. An empty
         // map, or one whose entries are all skipped nulls, therefore ends as {}. For
         // {"a":1,"b":null} with ignoreNulls the output is {"a":1}; without ignoreNulls it is
         // {"a":1,"b":null}.
         String separator = "{";
         for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() == null && this.ignoreNulls) {
               continue;
            }
            // Keys of any type are written as their String.valueOf text, so the key 1 becomes "1"
            // and a null key becomes "null".
            this.writer.write(separator + JSONObject.quote(String.valueOf(entry.getKey())) + ":");
            add(entry.getValue());
            separator = ",";
         }
         this.writer.write(separator.equals("{") ? "{}" : "}");
      } else if (value instanceof Iterable) {
         String separator = "[";
         for (Object item : (Iterable<?>) value) {
            this.writer.write(separator);
            add(item);
            separator = ",";
         }
         this.writer.write(separator.equals("[") ? "[]" : "]");
      } else {
         // The lookup uses the exact class, so a subclass of a registered type goes to the
         // fallback. When both maps list a class, objectEncoders wins.
         FallbackEncoder encoder = this.objectEncoders.get(value.getClass());
         if (encoder == null) {
            encoder = this.valueEncoders.getOrDefault(value.getClass(), this.fallbackEncoder);
         }
         // The encoded result goes through add again; a LogBatch, for example, becomes a map and
         // is written as {"logRequest":[...]}.
         add(encoder.encode(value));
      }
      return this;
   }

   public void finish() throws IOException {
      // Flushes only; whoever owns the writer must close it.
      this.writer.flush();
   }
}
