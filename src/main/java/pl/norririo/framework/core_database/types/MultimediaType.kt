/*
 * The kinds of an item's multimedia; a Multimedia starts as PHOTO.
 */
package pl.norririo.framework.core_database.types

enum class MultimediaType {
    PHOTO, YOUTUBE, SOUND, PANORAMA
}
