/*
 * A pair of plain strings, a label and a value, for one statistic.
 */
package com.wellaren.entity;

public final class StatisticsItem {
    public String label;
    public String value;
}
