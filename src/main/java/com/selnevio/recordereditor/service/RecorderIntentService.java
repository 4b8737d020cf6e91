package com.selnevio.recordereditor.service;

public class RecorderIntentService {
}
