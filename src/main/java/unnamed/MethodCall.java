/*
 * Immutable, apart from the arguments map, which is kept as given.
 */
package unnamed;

import java.util.Map;

/**
 * A call from the Flutter UI: the method's name and its named arguments.
 */
public final class MethodCall {
   public final String method;
   public final Map<String, Object> arguments;

   public MethodCall(String method, Map<String, Object> arguments) {
      this.method = method;
      this.arguments = arguments;
   }

   public Object argument(String name) {
      // A null arguments map reads as every argument being absent, so the result is null rather
      // than an exception.
      return this.arguments == null ? null : this.arguments.get(name);
   }
}
