package pl.norririo.library.units_library.time

class Millisecond(val value: Long)

/** Prints as the bare number, so "$minutes min" reads "45 min". */
class Minute(val value: Long) {
    override fun toString(): String = value.toString()
}
