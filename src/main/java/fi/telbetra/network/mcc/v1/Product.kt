/*
 * Serializable wrapper for the product id that OnlineRights compares.
 */
package fi.telbetra.network.mcc.v1

import java.io.Serializable

class Product(val productId: String) : Serializable
