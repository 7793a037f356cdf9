// Stand-in for the BizLogic process server's DECIMAL dataslot value (a BigDecimal).
package com.pelvinor.sbm.bizlogic.server.svo;

import java.io.Serializable;
import java.math.BigDecimal;

public class Decimal implements Serializable, Comparable<Decimal> {

    private final BigDecimal value;

    public Decimal(String value) {
        this(new BigDecimal(value.trim()));
    }

    public Decimal(BigDecimal value) {
        if (value == null)
            throw new IllegalArgumentException("null decimal value");
        this.value = value;
    }

    @Override
    public int compareTo(Decimal other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Decimal && ((Decimal) o).value.compareTo(value) == 0;
    }

    @Override
    public int hashCode() {
        return value.stripTrailingZeros().hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
