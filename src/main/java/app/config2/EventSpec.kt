/*
 * Holds one event's configuration and turns it into request URLs. parse reads the list of target
 * names and, for each target, a map of parameter overrides whose values have "m." and "i."
 * removed. resolve walks those target names and keeps only targets of type "url". It layers the
 * overrides over each target's own default parameters and hands them to buildUrl, which fills in
 * placeholder values.
 */
package app.config2

import app.consent.Hashing
import app.urlmapping.EventTarget
import app.urlmapping.PlaceholderResolver
import org.json.JSONObject

class EventSpec(
  private val name: String,
  private val targets: List<String>,
  private val eventSpecificParams: Map<String, Map<String, String>>
) : PlaceholderResolver {

  companion object {
    /**
     * @throws org.json.JSONException etc.
     */
    @Throws(org.json.JSONException::class)
    fun parse(jsonObject: JSONObject, name: String): EventSpec {
      val targetsJson = jsonObject.getJSONArray("targets")
      val targets = ArrayList<String>()
      for (i in 0 until targetsJson.length()) {
        targets.add(targetsJson.getString(i))
      }

      val paramsJson = jsonObject.getJSONObject("params")
      val eventSpecificParams = HashMap<String, Map<String, String>>()
      for (targetName in paramsJson.keys()) {
        val targetParamsJson = paramsJson.getJSONObject(targetName)
        val targetSpecificParams = HashMap<String, String>()
        for (paramName in targetParamsJson.keys()) {
          // Any JSON value, number or string, is stored as text; for example 7 becomes "7".
          val value = targetParamsJson[paramName].toString().stripMobilePrefixes()
          targetSpecificParams[paramName] = value
        }
        eventSpecificParams[targetName] = targetSpecificParams
      }
      return EventSpec(name, targets, eventSpecificParams)
    }
  }

  override fun resolve(
    placeholders: Map<String, String>,
    targetMapTable: Map<String, EventTarget>
  ): List<String> {
    val urls: MutableList<String> = ArrayList()
    for (targetName in targets) {
      val target = targetMapTable[targetName]
      // A target with no entry under "params" still gets a URL built from its defaults alone; a
      // name missing from the table yields no URL.
      val specificParams = eventSpecificParams[targetName] ?: HashMap<String, String>()
      if (target != null && "url" == target.getType()) {
        // handle as url variation
        // copy target default parameters
        val params = HashMap(target.eventSpecificParams)
        // apply custom event spec params
        params.putAll(specificParams)

        urls.add(buildUrl(target.baseUrl, params, placeholders))
      }
    }
    return urls
  }

  private fun buildUrl(
    baseUrl: String,
    params: Map<String, String>,
    placeholders: Map<String, String>
  ): String {
    val merged = StringBuilder()
    merged.append(baseUrl)

    // Parameter order follows HashMap iteration and is not fixed.
    for (key in params.keys) {
      val value = params[key]
      // Curly braces are dropped so that "{user}" matches the placeholder key "user".
      val strippedVal = value?.replace("{", "")?.replace("}", "")
      // known placeholders are passed through Hashing, "ic"/"isc" map to the internal class fields
      val substituted = when {
        placeholders.containsKey(strippedVal)
          -> placeholders[strippedVal]?.let { Hashing.hash(it) }
        strippedVal == "ic"
          -> placeholders["internal_class"]
        strippedVal == "isc"
          -> placeholders["internal_subclass"]
        else -> params[key]
      }
      // Every pair ends in "&". With base "B", params {id={user}} and placeholders {user=42}, the
      // result is "Bid=", then the hash of 42, then "&".
      merged.append(key).append("=").append(substituted).append("&")
    }
    return merged.toString()
  }

  override fun toString(): String {
    return "targets=" + targets + ", eventSpecificParams=" + eventSpecificParams
  }
}
