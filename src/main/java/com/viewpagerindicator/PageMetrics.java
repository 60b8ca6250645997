/*
 * Contract for reporting the page count and the width of a page by index.
 */
package com.viewpagerindicator;

public interface PageMetrics {
    int getPageWidth(int pageIndex);

    int getCount();
}
