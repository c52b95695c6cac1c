/*
 * Rounds half up to four decimals through BigDecimal, so 1.23455 becomes 1.2346; null and NaN are
 * returned unchanged.
 */
package com.ralnevio.facesdk.api;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class DoubleRounder {
    public static Double roundToFourDecimals(final Double d) {
        if(d != null && !d.isNaN()){
            return BigDecimal.valueOf(d).setScale(4, RoundingMode.HALF_UP).doubleValue();
        }else{
            return d;
        }
    }
}
