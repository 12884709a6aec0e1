/*
 * Shared date formats; Locale.US keeps the names' digits ASCII in every locale.
 */
package com.pelvavio.mirrors;

import java.text.SimpleDateFormat;
import java.util.Locale;

class DateFormats
{
    /** Names of saved pictures. */
    static final SimpleDateFormat FILE_NAME = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
}
