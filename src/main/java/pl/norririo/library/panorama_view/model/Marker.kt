package pl.norririo.library.panorama_view.model

/** A marker placed on a panorama. */
class Marker
