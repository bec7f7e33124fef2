// Stand-in for the Facebook SDK's GraphResponse: the answer of one Graph request.
package com.facebook;

import org.json.JSONObject;

/**
 * This holds only the JSON body; the SDK's response also reports any request error.
 */
public class GraphResponse {
  private final JSONObject jsonObject;

  GraphResponse(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

  /** The answer's JSON object, or null when there is none. */
  public JSONObject getJSONObject() {
    return jsonObject;
  }
}
