package com.selnevio.recordereditor.activity;

public class RecorderEditorActivity {
}
