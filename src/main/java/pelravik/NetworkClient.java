package pelravik;

import java.util.Map;

import kotlin.coroutines.Continuation;

/**
 * The two fetch overloads differ only in their continuation type.
 */
public interface NetworkClient {
  Object fetch(String url, String body, Map headers, Continuation continuation, boolean flag);
  Object fetch(String url, String body, Map headers, CoroutineContinuation coroutineContinuation, boolean flag);
  void post(String url, Map headers, String body, EventPayload eventPayload);
}
