package com.weltaria.common.camera;

/**
 * The callback BaseActFragment keeps for a picked image.
 */
public interface ComImagePickBack {
}
