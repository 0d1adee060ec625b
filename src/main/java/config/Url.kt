package config

import java.io.Serializable
import java.net.URLEncoder

/** A request URL and its query parameters. */
class Url(private val url: String, val params: MutableMap<String, Any>) {

    /** A copy with its own parameter map, so removing parameters leaves this one as it is. */
    fun copy(): Url = Url(url, HashMap(params))

    /** The URL with its parameters, then [modified] and [context] (later ones win), as a query. */
    fun build(modified: Map<String, Serializable>, context: Map<String, String>): String {
        val all = params + modified + context
        if (all.isEmpty()) return url
        return url + (if (url.contains("?")) "&" else "?") +
            all.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
    }
}
