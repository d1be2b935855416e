package org.webrtc;

/** Stand-in for WebRTC's VideoSource: it keeps the last frame it was given. */
public class VideoSource {
   public VideoFrame frame;

   public static void onFrameCaptured(VideoSource source, VideoFrame frame) {
      // The frame is only stored here; WebRTC hands each frame on to its native track source.
      source.frame = frame;
   }
}
