/*
 * Three destinations, Home, Search and Library, visible only inside this file.
 */
package com.dallatia.radioselect.ui

private enum class TopDestination {
    Home,
    Search,
    Library
}
