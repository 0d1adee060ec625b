package app.urlmapping

/** A video analytics config: its targets by name and a resolver per event name. */
interface MappingConfig {
  val targets: Map<String, EventTarget>
  val resolvers: Map<String, PlaceholderResolver>
}
