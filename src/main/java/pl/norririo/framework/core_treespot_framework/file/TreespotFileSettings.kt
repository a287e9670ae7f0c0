package pl.norririo.framework.core_treespot_framework.file

import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import java.io.File

/** Each file type in its directory of the app's internal files dir. */
object TreespotFileSettings : FileSettings {
    override fun getFileProvider(type: FileType): FileProvider =
        FileProvider(File(BaseTreespotApplication.application.filesDir, type.directoryName))
}
