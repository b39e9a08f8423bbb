/*
 * Holds a nullable URL string paired with a nullable integer sort value.
 */
package api

data class ApiDomain (
    val url: String?,
    val sort: Int?
)
