package com.selnevio.recordereditor.service;

public class UploadService {
}
