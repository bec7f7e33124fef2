/*
 * Callback through which instagramAsyncTask hands over a fetched body.
 */
package custom;

/**
 * Receives the body of an answer on the main thread.
 */
public interface AsyncResponse {
  void processFinish(String json);
}
