/*
 * Extends BaseFilter with an integer id returned by getId.
 */
package com.torsavia.videocore.filter;

public interface IdentifiedFilter extends BaseFilter {
    int getId();
}
