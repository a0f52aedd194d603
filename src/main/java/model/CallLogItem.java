/*
 * Declares the one text every call log row must supply.
 */
package model;

/**
 * A row of the hidden call log list: a date header or a call. getLabel is the text a header
 * row shows.
 */
public interface CallLogItem {
    String getLabel();
}
