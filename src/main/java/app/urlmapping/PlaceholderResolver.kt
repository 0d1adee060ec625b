package app.urlmapping

/** Turns an event's placeholders into the URLs to request, one per target of the event. */
interface PlaceholderResolver {
  fun resolve(placeholders: Map<String, String>, targetMapTable: Map<String, EventTarget>): List<String>
}
