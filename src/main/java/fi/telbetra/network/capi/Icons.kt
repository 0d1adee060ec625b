/*
 * Wraps the icon list built by IconDeserializer, which may be empty.
 */
package fi.telbetra.network.capi

class Icons(val list: List<Icon>)
