package pl.norririo.framework.core_treespot_framework.imageManager

/** A picture size as the content server's media URLs name it ([text]). */
enum class ImageSize(val text: String) {
    SMALL("small"),
    MEDIUM("medium"),
    XXLARGE("big")
}
