/*
 * Declares a sealed base type whose subclasses form a closed set.
 */
package fi.telbetra.network.structure

sealed class Action
