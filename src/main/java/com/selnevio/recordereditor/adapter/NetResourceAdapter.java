package com.selnevio.recordereditor.adapter;

public class NetResourceAdapter {
}
