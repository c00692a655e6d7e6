/*
 * Three destinations, Home, Search and Library, visible inside this module.
 */
package com.dallatia.radioselect.ui

internal enum class TopDestination {
    Home,
    Search,
    Library
}
