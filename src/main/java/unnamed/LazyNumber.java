/*
 * Number that keeps its original text and parses it again on each conversion call, not at
 * construction. Invalid text therefore fails only when a value is requested, with the parser's
 * NumberFormatException.
 */
package unnamed;

import java.math.BigDecimal;

public final class LazyNumber extends Number {
    private final String value;

    public LazyNumber(String strNum) {
        this.value = strNum;
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(this.value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof LazyNumber) {
            // Equality and hashing use the raw text, so "1" and "1.0" are unequal even though they
            // hold the same number.
            return this.value == ((LazyNumber) o).value || this.value.equals(((LazyNumber) o).value);
        }
        return false;
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public int intValue() {
        try {
            // Tries int first. If that fails it parses a long and truncates it to int, and then
            // BigDecimal for decimal or exponent text, which drops the fraction. For example "7.9"
            // yields 7.
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(this.value);
            } catch (NumberFormatException e2) {
                return new BigDecimal(this.value).intValue();
            }
        }
    }

    @Override
    public long longValue() {
        try {
            return Long.parseLong(this.value);
        } catch (NumberFormatException e) {
            // BigDecimal handles text that Long cannot parse. For example "12.9" yields 12 and
            // "1e3" yields 1000.
            return new BigDecimal(this.value).longValue();
        }
    }

    @Override
    public String toString() {
        return this.value;
    }
}
