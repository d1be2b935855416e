package org.webrtc;

/** Stand-in for WebRTC's video frame: a plain object here. */
public class VideoFrame {
}
