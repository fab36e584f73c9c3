/*
 * Marker type: WebFilterConfig registers whichever bean implements it as the "*.do" authority
 * filter.
 */
package com.evvivex.web.filter;

import jakarta.servlet.Filter;

public interface Filter01Authority extends Filter{

}
