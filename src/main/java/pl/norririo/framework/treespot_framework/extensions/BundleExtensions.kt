/*
 * Typed getters and setters for screen arguments kept in a Bundle under private keys, plus a
 * parser for the database's date strings. Lists are stored as int or string arrays or parcelable
 * lists, enums by their names, and queries as Serializable. Most getters turn an absent key into
 * null or an empty list; getRawSql is the exception.
 */
package pl.norririo.framework.treespot_framework.extensions

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

// "categoryId" and "categoryType" are read by ArgumentProcessorFragment too.
private const val IDS = "ids"
/**
 * Every argument needs its own key string; two arguments sharing one would overwrite each other.
 */
private const val CATEGORY = "category"
private const val CATEGORY_LIST = "categoryList"
private const val CATEGORY_ID = "categoryId"
private const val CATEGORY_IDS = "categoryIds"
private const val CATEGORY_TYPE = "categoryType"
private const val LIST_ORIENTATION = "listOrientation"
private const val MAP_UPDATE_STRATEGY = "mapUpdateStrategy"
private const val NAVIGATION_FROM = "navigationFrom"
private const val NAVIGATION_TO = "navigationTo"
private const val RAW_SQL = "rawSql"
private const val TRIP_RAW_SQL = "tripRawSql"
private const val SIMPLE_ITEMS = "simpleItems"
private const val SIMPLE_ITEM = "item"
private const val SIMPLE_TRIP = "trip"
private const val SLUG = "slug"
private const val CINEMA_ID = "cinemaId"

/** Photo (multimedia) ids, e.g. for the gallery. */
fun Bundle.putIds(ids: List<Int>): Bundle = apply { putIntArray(IDS, ids.toIntArray()) }

/**
 * Empty when nothing was put.
 */
val Bundle.ids: List<Int> get() = getIntArray(IDS)?.toList().orEmpty()

fun Bundle.putCategory(category: ItemCategory) = putParcelable(CATEGORY, category)

fun Bundle.getCategory(): ItemCategory? = getParcelable(CATEGORY)

/**
 * Copied into an ArrayList, the type putParcelableArrayList takes.
 */
fun Bundle.putCategoryList(list: List<ItemCategory>) = putParcelableArrayList(CATEGORY_LIST, ArrayList(list))

fun Bundle.getCategoryList(): List<ItemCategory> = getParcelableArrayList<ItemCategory>(CATEGORY_LIST).orEmpty()

/**
 * Returns the bundle so puts can be chained.
 */
fun Bundle.putCategoryId(id: Int): Bundle = apply { putInt(CATEGORY_ID, id) }

/** Null when none was put. */
fun Bundle.getCategoryId(): Int? = if (containsKey(CATEGORY_ID)) getInt(CATEGORY_ID) else null

fun Bundle.putCategoryIds(ids: List<Int>): Bundle = apply { putIntArray(CATEGORY_IDS, ids.toIntArray()) }

/**
 * Null, not empty, when nothing was put, so callers can tell "no filter" from an empty list.
 */
fun Bundle.getCategorydIds(): List<Int>? = getIntArray(CATEGORY_IDS)?.toList()

/**
 * Stored as the constant's name. getCategoryType's valueOf throws for a name that no constant has.
 */
fun Bundle.putCategoryType(type: CategoryType): Bundle = apply { putString(CATEGORY_TYPE, type.name) }

/** ERROR when none was put. */
fun Bundle.getCategoryType(): CategoryType = getString(CATEGORY_TYPE)?.let(CategoryType::valueOf) ?: CategoryType.ERROR

/** A RecyclerView orientation; null when none was put. */
fun Bundle.getListOrientation(): Int? = if (containsKey(LIST_ORIENTATION)) getInt(LIST_ORIENTATION) else null

/**
 * Keeps the given order. Passing no strategies stores an empty array, which reads back as an empty
 * list, not null.
 */
fun Bundle.putMapUpdateStrategy(vararg strategy: MapUpdateStrategy): Bundle =
    apply { putStringArray(MAP_UPDATE_STRATEGY, strategy.map { it.name }.toTypedArray()) }

/**
 * valueOf throws if a stored name matches no constant.
 */
val Bundle.mapUpdateStrategy: List<MapUpdateStrategy>?
    get() = getStringArray(MAP_UPDATE_STRATEGY)?.map(MapUpdateStrategy::valueOf)

/** The points to navigate from and to; null when neither was put. */
val Bundle.navigationPoints: Pair<LatLng?, LatLng?>?
    get() = if (containsKey(NAVIGATION_FROM) || containsKey(NAVIGATION_TO))
        /**
         * Either point may be null when only the other one was put.
         */
        getParcelable<LatLng>(NAVIGATION_FROM) to getParcelable<LatLng>(NAVIGATION_TO) else null

/** The query of the POIs a map shows. */
fun Bundle.putRawSql(sql: RawSql): Bundle = apply { putSerializable(RAW_SQL, sql) }

/**
 * Callers must have put a query: a missing bundle or key gives null, and casting it to the
 * non-null RawSql throws.
 */
fun Bundle?.getRawSql(): RawSql = this?.getSerializable(RAW_SQL) as RawSql

/** The query of the trips whose routes a map shows. */
fun Bundle.putTripRawSql(sql: RawSql): Bundle = apply { putSerializable(TRIP_RAW_SQL, sql) }

/**
 * Null when the bundle or the key is absent.
 */
fun Bundle?.getTripRawSql(): RawSql? = this?.getSerializable(TRIP_RAW_SQL) as RawSql?

fun Bundle?.getSimpleItems(): List<SimpleItem> = this?.getParcelableArrayList<SimpleItem>(SIMPLE_ITEMS).orEmpty()

fun Bundle.putSimpleItem(item: SimpleItem) = putParcelable(SIMPLE_ITEM, item)

val Bundle.simpleItem: SimpleItem? get() = getParcelable(SIMPLE_ITEM)

fun Bundle.putSimpleTrip(trip: SimpleTrip) = putParcelable(SIMPLE_TRIP, trip)

val Bundle.simpleTrip: SimpleTrip? get() = getParcelable(SIMPLE_TRIP)

/** A page's slug, or a day (yyyy-MM-dd). */
fun Bundle.putSlug(slug: String): Bundle = apply { putString(SLUG, slug) }

val Bundle.slug: String? get() = getString(SLUG)

/** The database's dates ("yyyy-MM-dd HH:mm") and days ("yyyy-MM-dd"); null for anything else. */
fun String.toTreespotDate(): Date? = listOf("yyyy-MM-dd HH:mm", "yyyy-MM-dd").firstNotNullOfOrNull { pattern ->
    SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.let { runCatching { it.parse(this) }.getOrNull() }
}

/**
 * The JvmName keeps this getter from clashing on the JVM with getCinemaId below.
 */
@get:JvmName("cinemaIdOf")
val Bundle.cinemaId: Int? get() = getCinemaId()

/**
 * containsKey tells an absent id apart from a stored 0, which getInt would also return.
 */
fun Bundle.getCinemaId(): Int? = if (containsKey(CINEMA_ID)) getInt(CINEMA_ID) else null
