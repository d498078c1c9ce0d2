/*
 * Two-value enum marking photo access as archive or non-archive.
 */
package com.talvinex.photos.android.app.enam;

public enum PhotoAccessType {
    ARCHIVE,
    NON_ARCHIVE
}
