package com.pelvavio.mirrors;

import android.content.Context;
import android.content.res.Resources;

import com.facewarp.funnyface.R;

import java.util.Arrays;

class RatingHelper
{
    /** True where the locale's country is one that asks for consent first (EU, EEA, UK). */
    static boolean needsConsent(Context context)
    {
        Resources resources = context.getResources();
        String    country = resources.getConfiguration().getLocales().get(0).getCountry();

        return Arrays.asList(resources.getStringArray(R.array.consent_countries)).contains(country);
    }
}
