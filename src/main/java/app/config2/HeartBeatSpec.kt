/*
 * Describes heartbeat timing: a list of gaps between the first events, a steady interval
 * afterwards, and per-media-type interval overrides for one client. parse follows
 * events.heartbeat.interval inside the given object. Each missing level or field falls back to the
 * built-in default spec or, for overrides, to an empty map, so a null object yields the defaults.
 */
package app.config2

import app.logger.ClientType
import fi.pridarel.core.mcc.MediaType
import org.json.JSONArray
import org.json.JSONObject

data class HeartBeatSpec(
  val initialIntervals: List<Long>,
  val defaultInterval: Long,
  val overrideDefaults: Map<MediaType, Long>) {
  companion object {
    /**
     * Summed, these gaps place the first nine events at 5, 10, 15, 20, 25, 30, 40, 50 and 60.
     */
    private val DEFAULT_SPEC = HeartBeatSpec(listOf(5, 5, 5, 5, 5, 5, 10, 10, 10), 60, HashMap())

    fun getDefault(): HeartBeatSpec {
      return DEFAULT_SPEC
    }

    @Throws(org.json.JSONException::class)
    private fun parseIntervals(interval: JSONObject?): List<Long> {
      val res: MutableList<Long> = ArrayList()
      val timestamps: JSONArray? = if ((interval != null)) interval.optJSONArray("initial_event_timestamps") else null
      var tmp: Long = 0
      if ((timestamps != null)) {
        for (i in 0 until timestamps.length()) {
          val newTs: Long = timestamps.getLong(i)
          // Stored timestamps are absolute, so each entry becomes the gap since the previous one:
          // [5, 15, 30] gives [5, 10, 15], and an empty array yields an empty list.
          res.add(newTs - tmp)
          tmp = newTs
        }
      }
      return res
    }

    @Throws(org.json.JSONException::class)
    private fun parseOverrides(client: ClientType, interval: JSONObject?): Map<MediaType, Long> {
      val res: MutableMap<MediaType, Long> = HashMap()
      // A present interval without "overrides" yields no overrides, like the other optional
      // fields.
      val overrides: JSONObject? = if ((interval != null)) interval.optJSONObject("overrides") else null
      if ((overrides != null)) {
        for (key in overrides.keys()) {
          val override: JSONObject = overrides.getJSONObject(key as String)
          var type: MediaType? = null
          for (t in MediaType.values()) {
            // Keys that match no MediaType value are skipped, as are types whose object has no
            // entry for this client's clientValue.
            if (t.value == key) {
              type = t
              break
            }
          }
          if (override.has(client.clientValue) && (type != null)) {
            res[type] = override.getLong(client.clientValue)
          }
        }
      }
      return res
    }

    @Throws(org.json.JSONException::class)
    fun parse(jsonObject: JSONObject?, client: ClientType): HeartBeatSpec {
      val events = jsonObject?.optJSONObject("events")
      val heartBeat = events?.optJSONObject("heartbeat")
      val interval = heartBeat?.optJSONObject("interval")
      val initialIntervals = if ((interval?.optJSONArray("initial_event_timestamps") == null)) {
        getDefault().initialIntervals
      } else {
        parseIntervals(interval)
      }
      // With an interval but no "default", optLong falls back to the shared default interval.
      val defaultInterval = if ((interval != null)) interval.optLong("default", getDefault().defaultInterval) else getDefault().defaultInterval
      val overrides: Map<MediaType, Long> = parseOverrides(client, interval)
      return HeartBeatSpec(initialIntervals, defaultInterval, overrides)
    }
  }
}
