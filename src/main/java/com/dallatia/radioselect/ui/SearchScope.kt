/*
 * Two search scopes, Radio and Podcasts, visible inside this module.
 */
package com.dallatia.radioselect.ui

internal enum class SearchScope {
    Radio,
    Podcasts
}
