package pl.norririo.framework.core_treespot_framework.file

import java.io.File

/** Where the app keeps its files of each type. */
interface FileSettings {
    fun getFileProvider(type: FileType): FileProvider
}

/** The files of one [directory]. */
class FileProvider(val directory: File) {

    fun file(fileName: String): File = File(directory, fileName)

    fun exists(fileName: String): Boolean = file(fileName).exists()
}
