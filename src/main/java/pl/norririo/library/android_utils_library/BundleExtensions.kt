package pl.norririo.library.android_utils_library

import android.os.Bundle

private const val URL_KEY = "URL"
private const val TITLE_KEY = "TITLE"

/** The URL put by putURL, or "" when there is none. */
val Bundle.URL: String get() = getString(URL_KEY) ?: ""

fun Bundle.putURL(url: String): Bundle = apply { putString(URL_KEY, url) }

/** The title put by putTitle, or "" when there is none. */
fun Bundle.getTitle(): String = getString(TITLE_KEY) ?: ""

fun Bundle.putTitle(title: String): Bundle = apply { putString(TITLE_KEY, title) }
