package com.telmeLix.models;

/**
 * A frame of a collage layout. Only CollageController.getAllFramesForCollage names it, and nothing
 * calls that.
 */
public class CollageFrame {
}
