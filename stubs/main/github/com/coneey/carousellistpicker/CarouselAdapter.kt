/* Replacement for the carousel list picker library's CarouselAdapter (no registry serves it), written
 * from its callers: shows a plain adapter's rows and reports the position of a clicked row. */
package github.com.coneey.carousellistpicker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CarouselAdapter(adapter: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    var onItemClick: (position: Int) -> Unit = {}

    override fun getItemCount() = adapter.itemCount

    override fun getItemViewType(position: Int) = adapter.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        adapter.onCreateViewHolder(parent, viewType).also { holder ->
            holder.itemView.setOnClickListener {
                holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(onItemClick)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        adapter.onBindViewHolder(holder, position)
}
