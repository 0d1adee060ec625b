/*
 * Turns a JSON config response into a MappingConfig. parse selects the schema's root object,
 * builds a name-to-EventTarget map from its "targets" object and a name-to-EventSpec map from its
 * "events" object, and reads heartbeat timing through HeartBeatSpec. The resolvers exposed to
 * mapping code are the event specs, keyed by event name, and each of them looks up its targets by
 * name in the same targets map.
 */
package app.config2

import app.logger.ClientType
import app.urlmapping.EventTarget
import app.urlmapping.MappingConfig
import app.urlmapping.PlaceholderResolver
import org.json.JSONObject
import timber.log.Timber

class ConfigSchema(
  override val targets: Map<String, EventTarget>,
  events: Map<String, PlaceholderResolver>,
  val heartBeatSpec: HeartBeatSpec
) : MappingConfig {

  /**
   * Exposes the parsed event specs under the MappingConfig name; the map passed in is used as is.
   */
  override val resolvers: Map<String, PlaceholderResolver> = events

  companion object {
    /**
     * @throws org.json.JSONException etc.
     */
    @Throws(org.json.JSONException::class)
    fun parse(jsonResponse: String, schemaType: SchemaType, client: ClientType) : ConfigSchema {
      // Throws JSONException when the response is not a JSON object or lacks the root key, for
      // example "logger" for LoggerIniSchema.
      val jsonObject = JSONObject(jsonResponse).getJSONObject(schemaType.rootObject)

      val targets = parseTargets(jsonObject)
      val events = parseEvents(jsonObject)

      val heartBeatSpec = HeartBeatSpec.parse(jsonObject, client)

      return ConfigSchema(targets, events, heartBeatSpec)
    }

    @Throws(org.json.JSONException::class)
    private fun parseEvents(jsonObject: JSONObject): Map<String, PlaceholderResolver> {
      val eventsMap: MutableMap<String, PlaceholderResolver> = HashMap()
      val eventsJson = jsonObject.getJSONObject("events")
      for (eventName in eventsJson.keys()) {
        val eventJson = eventsJson.getJSONObject(eventName)
        val eventSpec = EventSpec.parse(eventJson, eventName)
        eventsMap[eventName] = eventSpec
        Timber.d("event: $eventSpec")
      }
      return eventsMap
    }

    @Throws(org.json.JSONException::class)
    private fun parseTargets(jsonObject: JSONObject): Map<String, EventTarget> {
      val targetsMap: MutableMap<String, EventTarget> = HashMap()
      val targetsJson = jsonObject.getJSONObject("targets")
      for (targetName in targetsJson.keys()) {
        val targetJson = targetsJson.getJSONObject(targetName)
        val target = EventTarget.fromJson(targetJson)
        targetsMap[targetName] = target
        Timber.e("target: $target")
      }
      return targetsMap
    }
  }

}
