/*
 * Rebuilds a container of rows, one per day, from a list of HoursPerDay each time bind is called.
 * The day and hour formats are open, so a subclass may override them; both use the default locale.
 */
package pl.norririo.framework.repertoire_framework.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail.cinema_repertoire.HoursPerDay
import pl.norririo.framework.treespot_framework.R

/**
 * Shows the hours per day in itemView's `cinema_repertoire_days`, a `repertoire_hours_row` per day:
 * the day and its hours (or "no shows").
 */
open class BaseCinemaRepertoireBinder(val itemView: View) {

    /**
     * Null when the layout has no such container; bind then does nothing.
     */
    val daysView: ViewGroup? = itemView.findViewById(R.id.cinema_repertoire_days)

    open val dayFormat = SimpleDateFormat("EEE dd.MM", Locale.getDefault())

    open val hourFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    fun bind(hours: List<HoursPerDay>) {
        val days = daysView ?: return
        // Removes the old rows first, so repeated binds don't stack rows.
        days.removeAllViews()
        hours.forEach { day ->
            LayoutInflater.from(days.context).inflate(R.layout.repertoire_hours_row, days, false).apply {
                findViewById<TextView>(R.id.hours_day).text = dayFormat.format(day.day)
                findViewById<TextView>(R.id.hours_of_day).text =
                    if (day.hours.isEmpty()) context.getString(R.string.repertoire_no_shows)
                    else day.hours.joinToString("  ") { hourFormat.format(it) }
                days.addView(this)
            }
        }
    }
}
