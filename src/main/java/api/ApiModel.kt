/*
 * Bundles three lists, each with unchecked element type, into one data value.
 */
package api

data class ApiModel (
    val apiDomain:    List<*>,
    val wsDomain:     List<*>,
    val configDomain: List<*>
)
