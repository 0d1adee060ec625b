/*
 * Implements a_2 by passing a non-null conversion data map straight to Xa.a_2.a.f; a null map is
 * ignored and nothing is forwarded.
 */
package fi.pridarel.commonutils.analytics;

import androidx.annotation.Keep;

import java.util.Map;

import k7.a_2;

@Keep
public final class ConductricsConversion implements a_2 {
    public static final int $stable = 0;

    @Keep
    @Override
    public void execute(final Map<String, Object> conversionData) {
        if(null == conversionData) {
            return;
        }

        Xa.a_2.a.f(conversionData);
    }
}
