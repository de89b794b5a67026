package com.telmeLix.models;

public class CollageFrame {
}
