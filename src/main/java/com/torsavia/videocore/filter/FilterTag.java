/*
 * Empty marker interface with no members, so implementing it adds no methods.
 */
package com.torsavia.videocore.filter;

public interface FilterTag {
}
