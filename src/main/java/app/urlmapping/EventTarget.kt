package app.urlmapping

import org.json.JSONObject

/** One target of the video analytics config: its type ("url"), base URL and default parameters. */
class EventTarget(private val type: String, val baseUrl: String, val eventSpecificParams: Map<String, String>) {

  fun getType() = type

  override fun toString() = "type=$type, url=$baseUrl, params=$eventSpecificParams"

  companion object {
    @Throws(org.json.JSONException::class)
    fun fromJson(json: JSONObject): EventTarget {
      val params = json.optJSONObject("params")
      val defaults = params?.keys()?.asSequence()?.associateWith { params[it].toString() } ?: emptyMap()
      return EventTarget(json.getString("type"), json.getString("url"), defaults)
    }
  }
}
