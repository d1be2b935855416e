package org.webrtc;

/** Stand-in for WebRTC's VideoSink: takes each frame. */
public interface VideoSink {
   void onFrame(VideoFrame frame);
}
