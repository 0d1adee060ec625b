package app.time

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Reads JSON text and the items of JSON arrays with the given parser.
 */
object JsonListParser {
    private val mapper = ObjectMapper()

    /** Parses [json] and hands its root node to [parser]. */
    @JvmStatic
    fun <T> parse(json: String, parser: (JsonNode) -> T): T = parser(mapper.readTree(json))

    @JvmStatic
    fun <T> parseJsonList(json: String, parser: (JsonNode) -> T): T = parse(json, parser)

    /** Each element of an array node; a missing node gives an empty list. */
    @JvmStatic
    fun <T> parseItemList(node: JsonNode, parser: (JsonNode) -> T): ArrayList<T> = node.mapTo(ArrayList()) { parser(it) }

    @JvmStatic
    fun <T> parseNodeList(node: JsonNode, parser: (JsonNode) -> T): List<T> = parseItemList(node, parser)

    /** The fields of an object node by name, in document order. */
    fun <T> mapFields(node: JsonNode, parser: (JsonNode) -> T): Map<String, T> {
        val fields = LinkedHashMap<String, T>()
        node.fields().forEach { (name, value) -> fields[name] = parser(value) }
        return fields
    }
}
