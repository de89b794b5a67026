package com.telmeLix.galleries;

public class FreeHandGallery extends NewMainActivity {
}
