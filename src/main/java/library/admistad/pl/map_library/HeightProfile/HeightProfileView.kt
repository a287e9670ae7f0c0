package library.admistad.pl.map_library.HeightProfile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.location.Location
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The altitude of a route along its distance, as a line. A touch marks the point nearest to it
 * and reports it to [onPointSelected].
 */
open class HeightProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var onPointSelected: ((ChartLatLngAlt) -> Unit)? = null

    private var points: List<ChartLatLngAlt> = emptyList()
    /** Metres from the first point, per point. */
    private var distances = FloatArray(0)
    private var selected = -1
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.rgb(56, 142, 60)
    }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(211, 47, 47) }

    fun setChartData(data: List<ChartLatLngAlt>) {
        points = data.toList()
        distances = FloatArray(points.size)
        val step = FloatArray(1)
        for (i in 1 until points.size) {
            Location.distanceBetween(points[i - 1].latitude, points[i - 1].longitude, points[i].latitude, points[i].longitude, step)
            distances[i] = distances[i - 1] + step[0]
        }
        selected = -1
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (points.size < 2) return
        val path = Path()
        points.indices.forEach { if (it == 0) path.moveTo(x(it), y(it)) else path.lineTo(x(it), y(it)) }
        canvas.drawPath(path, linePaint)
        if (selected >= 0) canvas.drawCircle(x(selected), y(selected), 4 * density, markPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (points.size < 2) return false
        val distance = (event.x - paddingLeft) / (width - paddingLeft - paddingRight) * totalDistance()
        selected = distances.indices.minByOrNull { abs(distances[it] - distance) }!!
        invalidate()
        onPointSelected?.invoke(points[selected])
        return true
    }

    private fun totalDistance() = distances.last().takeIf { it > 0 } ?: 1f

    private fun x(index: Int) = paddingLeft + distances[index] / totalDistance() * (width - paddingLeft - paddingRight)

    private fun y(index: Int): Float {
        val min = points.minOf { it.altitude }
        val range = (points.maxOf { it.altitude } - min).takeIf { it > 0 } ?: 1.0
        return paddingTop + ((1 - (points[index].altitude - min) / range) * (height - paddingTop - paddingBottom)).toFloat()
    }
}
