/*
 * Starts with a single object encoder, for LogBatch, and a fallback that throws. valueEncoders
 * starts empty, and ignoreNulls starts false.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;

/**
 * The encoders that JsonValueWriter uses, by class.
 */
public final class EncoderConfig {
   public final HashMap<Class<?>, FallbackEncoder> objectEncoders = new HashMap<>();
   public final HashMap<Class<?>, FallbackEncoder> valueEncoders = new HashMap<>();
   /**
    * The writer falls back to this when neither map holds the exact class, so an unregistered type
    * aborts the whole write.
    */
   public final FallbackEncoder fallbackEncoder = value -> {
      throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
   };
   public boolean ignoreNulls;

   public EncoderConfig() {
      // A LogBatch becomes the one-key map {"logRequest": events}, which the writer then writes as
      // an object.
      this.objectEncoders.put(LogBatch.class, batch -> Collections.singletonMap("logRequest", ((LogBatch) batch).events));
   }
}
