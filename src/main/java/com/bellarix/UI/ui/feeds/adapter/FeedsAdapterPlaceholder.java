/*
 * Declares an empty public class with no fields or methods.
 */
package com.bellarix.UI.ui.feeds.adapter;

public class FeedsAdapterPlaceholder {
}
