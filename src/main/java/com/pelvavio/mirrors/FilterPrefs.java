package com.pelvavio.mirrors;

/** The filter id last reported by the native library, kept for the process's life as the library keeps it. */
class FilterPrefs
{
    private static int currentFilter;

    static int getCurrentFilter()
    {
        return currentFilter;
    }

    static void setCurrentFilter(int filterId)
    {
        currentFilter = filterId;
    }
}
