/*
 * Holds only the id of an entry returned by the fast-channels endpoint.
 */
package fi.telbetra.network.opal.domain

import java.io.Serializable

class OpalFastChannel(
    val id: String
) : Serializable
