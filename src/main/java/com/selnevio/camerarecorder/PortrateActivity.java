package com.selnevio.camerarecorder;

public class PortrateActivity {
}
