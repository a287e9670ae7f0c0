/*
 * Kotlin extensions that shorten common Android view calls: dp-to-pixel conversion, visibility,
 * padding, colors, click listeners, web content and toasts on Context, View, Fragment and their
 * subclasses.
 */
package pl.norririo.library.view_utils_library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Multiplies by the screen density and truncates toward zero. Example: 10 at density 2.625 gives
 * 26.25, so 26.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Float = value * resources.displayMetrics.density

fun View.dip(value: Int): Int = context.dip(value)

/**
 * Fragment variants need the fragment to be attached, because requireContext throws otherwise.
 */
fun Fragment.dip(value: Int): Int = requireContext().dip(value)

fun Fragment.dip(value: Float): Float = requireContext().dip(value)

/**
 * GONE also removes the view from layout, unlike INVISIBLE.
 */
fun View.hideView() {
    visibility = View.GONE
}

fun View.showView() {
    visibility = View.VISIBLE
}

val Context?.layoutInflater: LayoutInflater get() = LayoutInflater.from(this)

/**
 * The setter changes only the left padding and keeps the other three sides as they are.
 */
var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

fun Context.loadColor(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * JvmName keeps this from clashing in Java with the Context extension, which also compiles to a
 * static loadColor(Context, int). The !! throws when context is null.
 */
@JvmName("loadColorOf")
fun loadColor(context: Context?, @ColorRes id: Int): Int = ContextCompat.getColor(context!!, id)

/**
 * The base URL and the history URL are null, and the html is read as text/html in UTF-8.
 */
fun WebView.loadData(html: String) = loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }

/** -1 (no drawable configured, as the application settings have it) clears the image. */
fun ImageView.setImageResource(@DrawableRes res: Int) = setImageDrawable(if (res == -1) null else ContextCompat.getDrawable(context, res))

/**
 * The body calls TextView's own setTextColor(Int), because a member wins over an extension with
 * the same signature.
 */
@JvmName("setTextColorInt")
fun TextView.setTextColor(@ColorInt color: Int) = setTextColor(color)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/**
 * The toast is short, and requireContext needs the fragment to be attached.
 */
fun Fragment.toast(message: CharSequence) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
