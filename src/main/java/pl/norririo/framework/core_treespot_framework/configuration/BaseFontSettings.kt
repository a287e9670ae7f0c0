package pl.norririo.framework.core_treespot_framework.configuration

/** The font of the HTML descriptions shown in web views: CSS colour, family, size and the font file's URL. */
abstract class BaseFontSettings {
    abstract var WEB_VIEW_FONT_COLOR: String
    abstract var WEB_VIEW_FONT: String
    abstract var WEB_VIEW_FONT_SIZE: String
    abstract var WEB_VIEW_FONT_PATH: String
}
