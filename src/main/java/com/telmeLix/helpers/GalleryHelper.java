package com.telmeLix.helpers;

/**
 * The gallery's helper; the picker does the gallery's work.
 */
public class GalleryHelper {
}
