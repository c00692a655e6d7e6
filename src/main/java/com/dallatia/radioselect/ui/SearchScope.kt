/*
 * Two search scopes, Radio and Podcasts, visible only inside this file.
 */
package com.dallatia.radioselect.ui

private enum class SearchScope {
    Radio,
    Podcasts
}
