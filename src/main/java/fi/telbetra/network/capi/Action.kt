/*
 * Sealed parent type for the action objects CapiActionDeserializer returns.
 */
package fi.telbetra.network.capi

sealed class Action
