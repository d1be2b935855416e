/*
 * Whatever encode returns is written again, so it may be a map, a list or another type that has an
 * encoder.
 */
package unnamed;

/**
 * Turns a value that JsonValueWriter cannot write into one that it can.
 */
public interface FallbackEncoder {
   Object encode(Object value);
}
