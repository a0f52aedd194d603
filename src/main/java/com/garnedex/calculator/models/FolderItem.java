package com.garnedex.calculator.models;

/**
 * A vault folder entry. The older setup screen only keeps an (unused) list of these.
 */
public class FolderItem {
}
