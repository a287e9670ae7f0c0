package pl.norririo.framework.core.decorators

/**
 * Wraps an HTML fragment into a whole document whose CSS carries the chosen text style.
 */
class WebViewDecorator {

    private val bodyStyle = linkedMapOf<String, String>()
    private val extraCss = StringBuilder()

    /** Wide content (images, frames, tables, long words) is fitted to the screen's width. */
    fun removeHorizontalScroll() = apply {
        bodyStyle["overflow-x"] = "hidden"
        bodyStyle["word-wrap"] = "break-word"
        extraCss.append("img, iframe, video, table { max-width: 100%; } img { height: auto; }")
    }

    /** A CSS text-align value: "left", "justify"… */
    fun setTextAligment(align: String) = apply { bodyStyle["text-align"] = align }

    /** [space] pixels between lines, on top of the font's height. */
    fun setLineSpace(space: Int) = apply { bodyStyle["line-height"] = "calc(1em + ${space}px)" }

    /** The font file at [fontPath] (e.g. file:///android_asset/…), used as [fontName]. */
    fun setFont(fontPath: String, fontName: String) = apply {
        extraCss.append("@font-face { font-family: '$fontName'; src: url('$fontPath'); }")
        bodyStyle["font-family"] = "'$fontName'"
    }

    fun setFontColor(color: String) = apply { bodyStyle["color"] = color }

    fun setFontSize(size: String) = apply { bodyStyle["font-size"] = size }

    fun build(html: String): String {
        val body = bodyStyle.entries.joinToString(" ") { "${it.key}: ${it.value};" }
        return "<html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>$extraCss body { $body }</style></head><body>$html</body></html>"
    }
}
