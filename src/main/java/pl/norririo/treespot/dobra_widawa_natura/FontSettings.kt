package pl.norririo.treespot.dobra_widawa_natura

import pl.norririo.framework.core_treespot_framework.configuration.BaseFontSettings

object FontSettings : BaseFontSettings() {

    override var WEB_VIEW_FONT_COLOR: String = "#484848"
    override  var WEB_VIEW_FONT: String = "montserrat"
    override  var  WEB_VIEW_FONT_SIZE: String = "15px"
    override  var WEB_VIEW_FONT_PATH: String = "file:///android_asset/montserrat.otf"


}
