/*
 * Signals a catalog request rejected for its status code or content type.
 */
package com.dallatia.radioselect.data

class CatalogException(message: String, cause: Throwable? = null) : Exception(message, cause)
