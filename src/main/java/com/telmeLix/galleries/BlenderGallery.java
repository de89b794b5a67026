package com.telmeLix.galleries;

public class BlenderGallery extends NewMainActivity {
}
