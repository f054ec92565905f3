/*
 * Decodes single frames of a video file into downscaled, rotated ARGB bitmaps on a dedicated
 * handler thread. setDataSource must run first: it selects the first video track, starts a
 * MediaCodec decoder for it, and records the track format and the decoder's output colour format.
 * requestFrame posts one reusable task that flushes the decoder and calls extractFrame.
 * extractFrame seeks, feeds samples and drains output until it reaches a frame at or after the
 * target time. It then converts that frame through YuvUtils and hands it to the listener, and a
 * true stopped flag ends its loop early.
 */
package media.frame;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.mediaio.gif.transcode.YuvUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoFrameExtractor
  extends HandlerThread
{
  /**
   * Bound to this thread's looper, so posted tasks run one at a time, in order, on this thread.
   */
  public final Handler handler;
  public MediaCodec codec;
  public MediaExtractor extractor;
  public MediaFormat format;
  public boolean stopped;
  
  public VideoFrameExtractor()
  {
    super("ExtractFrameThread");
    // The thread must be started before getLooper is called, because an unstarted thread has no
    // looper to hand to the Handler.
    start();
    this.handler = new Handler(getLooper());
    this.extractor = new MediaExtractor();
    this.stopped = false;
  }
  
  /**
   * Selects the first video track of path and starts a decoder for it with a flexible YUV
   * output; colorFormat is what the decoder's output format says.
   */
  public void setDataSource(String path)
    throws IOException
  {
    this.extractor.setDataSource(path);
    // If no track has a video mime type, codec and format stay null, and extractFrame then returns
    // null.
    for (int i = 0; i < this.extractor.getTrackCount(); i++)
    {
      MediaFormat localMediaFormat = this.extractor.getTrackFormat(i);
      String mime = localMediaFormat.getString("mime");
      if (mime.startsWith("video/"))
      {
        this.extractor.selectTrack(i);
        localMediaFormat.setInteger("color-format", CodecCapabilities.COLOR_FormatYUV420Flexible);
        this.codec = MediaCodec.createDecoderByType(mime);
        this.codec.configure(localMediaFormat, null, null, 0);
        this.codec.start();
        this.colorFormat = this.codec.getOutputFormat().getInteger("color-format");
        this.format = localMediaFormat;
        return;
      }
    }
  }
  
  /**
   * Converts a three-plane YUV image into an ARGB_8888 bitmap shrunk by the integer factor
   * paramInt1 and rotated by paramInt2 degrees; at 90 or 270 the bitmap's width and height are
   * swapped. For example, a 1920x1080 image with factor 2 and rotation 90 yields a 540x960 bitmap
   * filled from a 960*1080/2*4 = 2,073,600 byte buffer.
   */
  public final Bitmap i420ToBitmap(Image paramImage, int paramInt1, int paramInt2)
  {
    // The factor must be at least 1, since a zero factor divides by zero here.
    int i = paramImage.getWidth() / paramInt1;
    int j = paramImage.getHeight() / paramInt1;
    int width = paramImage.getWidth();
    int height = paramImage.getHeight();
    Image.Plane[] arrayOfPlane = paramImage.getPlanes();
    byte[] arrayOfByte = new byte[width / paramInt1 * height / paramInt1 * 4];
    YuvUtils.yuvI420ToABGRWithScale(arrayOfByte, arrayOfPlane[0].getBuffer(), arrayOfPlane[0].getRowStride(), arrayOfPlane[1].getBuffer(), arrayOfPlane[1].getRowStride(), arrayOfPlane[2].getBuffer(), arrayOfPlane[2].getRowStride(), width, height, paramInt1, paramInt2);
    Bitmap localBitmap;
    if ((paramInt2 == 90) || (paramInt2 == 270)) {
      localBitmap = Bitmap.createBitmap(j, i, Bitmap.Config.ARGB_8888);
    } else {
      localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    }
    localBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(arrayOfByte));
    return localBitmap;
  }
  
  /**
   * Same sizing and rotation as i420ToBitmap, but it passes only the luma plane and plane 1 as the
   * chroma source, as a two-plane NV12 layout.
   */
  public final Bitmap nv12ToBitmap(Image paramImage, int paramInt1, int paramInt2)
  {
    int i = paramImage.getWidth() / paramInt1;
    int j = paramImage.getHeight() / paramInt1;
    int width = paramImage.getWidth();
    int height = paramImage.getHeight();
    Image.Plane[] arrayOfPlane = paramImage.getPlanes();
    byte[] arrayOfByte = new byte[width / paramInt1 * height / paramInt1 * 4];
    YuvUtils.yuvNV12ToABGRWithScale(arrayOfByte, arrayOfPlane[0].getBuffer(), arrayOfPlane[0].getRowStride(), arrayOfPlane[1].getBuffer(), arrayOfPlane[1].getRowStride(), width, height, paramInt1, paramInt2);
    Bitmap localBitmap;
    if ((paramInt2 == 90) || (paramInt2 == 270)) {
      localBitmap = Bitmap.createBitmap(j, i, Bitmap.Config.ARGB_8888);
    } else {
      localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    }
    localBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(arrayOfByte));
    return localBitmap;
  }
  
  /**
   * Same as nv12ToBitmap except that plane 2 is given as the chroma source, matching the NV21
   * order.
   */
  public final Bitmap nv21ToBitmap(Image paramImage, int paramInt1, int paramInt2)
  {
    int i = paramImage.getWidth() / paramInt1;
    int j = paramImage.getHeight() / paramInt1;
    int width = paramImage.getWidth();
    int height = paramImage.getHeight();
    Image.Plane[] arrayOfPlane = paramImage.getPlanes();
    byte[] arrayOfByte = new byte[width / paramInt1 * height / paramInt1 * 4];
    YuvUtils.yuvNV21ToABGRWithScale(arrayOfByte, arrayOfPlane[0].getBuffer(), arrayOfPlane[0].getRowStride(), arrayOfPlane[2].getBuffer(), arrayOfPlane[2].getRowStride(), width, height, paramInt1, paramInt2);
    Bitmap localBitmap;
    if ((paramInt2 == 90) || (paramInt2 == 270)) {
      localBitmap = Bitmap.createBitmap(j, i, Bitmap.Config.ARGB_8888);
    } else {
      localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    }
    localBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(arrayOfByte));
    return localBitmap;
  }
  
  /**
   * Its body matches i420ToBitmap call for call; extractFrame picks it for the packed planar
   * colour format.
   */
  public final Bitmap yuv420pToBitmap(Image paramImage, int paramInt1, int paramInt2)
  {
    int i = paramImage.getWidth() / paramInt1;
    int j = paramImage.getHeight() / paramInt1;
    int width = paramImage.getWidth();
    int height = paramImage.getHeight();
    Image.Plane[] arrayOfPlane = paramImage.getPlanes();
    byte[] arrayOfByte = new byte[width / paramInt1 * height / paramInt1 * 4];
    YuvUtils.yuvI420ToABGRWithScale(arrayOfByte, arrayOfPlane[0].getBuffer(), arrayOfPlane[0].getRowStride(), arrayOfPlane[1].getBuffer(), arrayOfPlane[1].getRowStride(), arrayOfPlane[2].getBuffer(), arrayOfPlane[2].getRowStride(), width, height, paramInt1, paramInt2);
    Bitmap localBitmap;
    if ((paramInt2 == 90) || (paramInt2 == 270)) {
      localBitmap = Bitmap.createBitmap(j, i, Bitmap.Config.ARGB_8888);
    } else {
      localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    }
    localBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(arrayOfByte));
    return localBitmap;
  }
  
  /**
   * timeUs is in microseconds. Requires format and codec to be set; with no format it returns
   * null at once. The seek starts at the previous sync sample, so frames before the target are
   * decoded and dropped.
   */
  public Bitmap extractFrame(long timeUs, int scale, FrameListener listener)
  {
    MediaCodec.BufferInfo localBufferInfo = new MediaCodec.BufferInfo();
    MediaFormat localMediaFormat = this.format;
    if (localMediaFormat == null)
    {
      Log.v("ExtractFrameThread", "Please setDataSource first");
      return null;
    }
    // The rotation comes from the track format and defaults to 0 when the container gives none.
    int rotation = localMediaFormat.containsKey("rotation-degrees") ? this.format.getInteger("rotation-degrees") : 0;
    this.extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    long sampleTime = -1L;
    Bitmap localBitmap = null;
    boolean done = false;
    boolean inputDone = false;
    while ((!done) && (!this.stopped))
    {
      if (!inputDone)
      {
        // The zero input timeout makes this loop poll without blocking.
        int inputIndex = this.codec.dequeueInputBuffer(0L);
        if (inputIndex >= 0)
        {
          ByteBuffer inputBuffer = this.codec.getInputBuffer(inputIndex);
          int sampleSize = this.extractor.readSampleData(inputBuffer, 0);
          // A negative size means the extractor has no more samples, so an empty END_OF_STREAM
          // buffer is queued to make the decoder drain the frames it still holds.
          if (sampleSize < 0)
          {
            this.codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
          }
          else
          {
            sampleTime = this.extractor.getSampleTime();
            this.codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0);
            // Once advance reports nothing left, input stops being fed and the loop only drains
            // output.
            if (!this.extractor.advance()) {
              inputDone = true;
            }
          }
        }
      }
      // Once input is done, the output poll waits up to 100 ms for the frames still being decoded.
      int outputIndex = this.codec.dequeueOutputBuffer(localBufferInfo, inputDone ? 100000L : 0L);
      if (outputIndex >= 0)
      {
        // Decoders may hold several frames, so this buffer's own presentation time is tested.
        boolean reached = localBufferInfo.presentationTimeUs >= timeUs;
        // A frame is taken when it reaches the target or when the stream ends. For example, a seek
        // to 2,500,000 us with sync samples every second starts decoding at 2,000,000, and buffers
        // stamped below 2,500,000 are released and skipped. A target past the end falls back to
        // whatever the final output buffer holds.
        if (((localBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) || (reached))
        {
          // An end-of-stream buffer of size 0 holds no picture, so the loop ends with a null
          // bitmap.
          if (localBufferInfo.size != 0)
          {
            Image outputImage = this.codec.getOutputImage(outputIndex);
            try
            {
              if (outputImage != null)
              {
                if (outputImage.getPlanes()[0].getBuffer() == null) {
                  return null;
                }
                // For YUV_420_888 images the codec color format picks the converter
                if (outputImage.getFormat() != ImageFormat.YUV_420_888) {
                  // Any image that is not YUV_420_888 is read as three planes.
                  localBitmap = i420ToBitmap(outputImage, scale, rotation);
                } else if (this.colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar) {
                  localBitmap = i420ToBitmap(outputImage, scale, rotation);
                } else if (this.colorFormat == CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                  localBitmap = nv12ToBitmap(outputImage, scale, rotation);
                } else if (this.colorFormat == CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                  localBitmap = yuv420pToBitmap(outputImage, scale, rotation);
                } else if (this.colorFormat == CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                  localBitmap = nv21ToBitmap(outputImage, scale, rotation);
                }
                // If colorFormat matches none of the checked constants, localBitmap stays null and
                // the listener is not called, yet the loop still ends.
                if ((listener != null) && (localBitmap != null)) {
                  // The time argument passed to the listener is always 0 here, not the frame's
                  // presentation time.
                  listener.onFrame(localBitmap, 0L);
                }
              }
              else
              {
                Log.v("ExtractFrameThread", "onImageAvailable : img is null");
              }
            }
            catch (Exception localException)
            {
              // A conversion error is only logged; done is still set below, so the method returns
              // whatever bitmap was made, possibly null.
              localException.printStackTrace();
            }
            finally
            {
              if (outputImage != null) {
                outputImage.close();
              }
            }
          }
          done = true;
        }
        // Every dequeued buffer, kept or skipped, goes back to the codec so it can keep producing
        // output.
        this.codec.releaseOutputBuffer(outputIndex, true);
      }
      else if ((inputDone) && (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER))
      {
        // No output came within the wait and input is exhausted, so the frame is given up with null.
        return null;
      }
    }
    // Reached once a frame was taken or stopped became true; the result is null when no bitmap was
    // built.
    return localBitmap;
  }
  
  /**
   * timeMs is in milliseconds. seekTask is built on the first call and keeps that call's
   * scale and listener; later calls change only seekTime.
   */
  public void requestFrame(final long timeMs, final int scale, final FrameListener listener)
  {
    if (this.seekTask == null) {
      this.seekTask = new Runnable()
      {
        public void run()
        {
          if (VideoFrameExtractor.this.codec != null) {
            // flush discards samples and frames left over from the previous seek, so they cannot
            // be taken for the new target.
            VideoFrameExtractor.this.codec.flush();
          }
          // seekTime is in milliseconds, the extractor works in microseconds
          VideoFrameExtractor.this.extractFrame(VideoFrameExtractor.this.seekTime * 1000L, scale, listener);
        }
      };
    }
    // seekTime is set before posting, so the task reads the latest requested time when it finally
    // runs.
    this.seekTime = timeMs;
    // Removing the pending task collapses rapid requests: calls for 1000 ms and then 1500 ms
    // before the task starts decode only 1500 ms, while a task already running finishes its own
    // seek.
    this.handler.removeCallbacks(this.seekTask);
    this.handler.post(this.seekTask);
  }
  
  public Runnable seekTask;
  /**
   * Holds a CodecCapabilities colour-format constant, which extractFrame compares to choose a
   * converter.
   */
  public int colorFormat;
  public long seekTime;
  
  /**
   * When a frame comes through requestFrame, onFrame runs on this HandlerThread, not on the
   * caller's thread.
   */
  public interface FrameListener
  {
    void onFrame(Bitmap bitmap, long time);
  }
}
