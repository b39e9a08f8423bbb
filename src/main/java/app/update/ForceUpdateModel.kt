/*
 * Holds the fields of an update notice: title, versions, download URL, announcement, type flags
 * and package MD5.
 */
package app.update

data class ForceUpdateModel(
    val title: String,
    val internalVersion: Int,
    val externalVersion: String,
    @JvmField val downloadUrl: String,
    val updateAnnouncement: String,
    val isForceUpdate: Int,
    val versionUpdateType: Int,
    val pkgMd5: String
)
