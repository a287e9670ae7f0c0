/*
 * Factory functions for the logger, the camera-update creator and the default camera update. The
 * default update moves the maps to the start position and zoom held in
 * BaseTreespotApplication.latLngToZoom.
 */
package pl.norririo.framework.core_treespot_framework.configuration

import library.admistad.pl.map_library.CameraUpdate.CameraUpdateCreator
import library.admistad.pl.map_library.CameraUpdate.SafeCameraUpdate
import pl.norririo.framework.core_treespot_framework.logger.TreespotLogger

fun createTreespotLogger(): TreespotLogger = TreespotLogger()

/** The settings' start position at their zoom (BaseTreespotApplication.latLngToZoom). */
fun createDefaultCameraUpdate(): SafeCameraUpdate =
    BaseTreespotApplication.latLngToZoom.let { (target, zoom) -> SafeCameraUpdate.Position(target, zoom) }

/**
 * Each call makes a new creator.
 */
fun createCameraUpdateCreator(): CameraUpdateCreator = CameraUpdateCreator()
