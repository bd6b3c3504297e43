/*
 * Decodes the first audio track of a media file into raw PCM bytes, which it writes to the
 * app-private file "temp", and records that track's sample rate, channel count, bit rate and
 * duration. Callers get the one shared instance from getInstance and call setAudioFile, which only
 * posts a message. handleMessage then runs onSetAudioFile on a dedicated audio-priority thread.
 * getSize and save read the fields that the latest decode left behind, so they hold zeros or older
 * values until that decode has finished.
 */
package cn.dradaria.fan.fanaudio.musicpicker;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.dradaria.fan.util.FLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioHelper implements Handler.Callback {
    public static final String TAG = "Picker.AudioHelper";
    /**
     * The message code that handleMessage routes to onSetAudioFile.
     */
    private static final int MSG_SET_AUDIO_FILE = 0x1001;
    /**
     * Marked volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static AudioHelper INSTANCE = null;
    private final Context mContext;
    private final Handler mAudioHandler;
    /**
     * Set only by onSetAudioFile on the worker thread; it is null after a file with no audio track
     * or after a failed decode.
     */
    private MediaFormat mMediaFormat;
    private String mMimeType;
    /**
     * These fields are volatile because the worker thread writes them while getSize and save may
     * read them from another thread.
     */
    private volatile int mSampleRate;
    private volatile int mChannelCount;
    private volatile int mBitRate;
    private volatile long mDurationUs;


    /**
     * Only the first call creates the instance and stores its context; later calls return that
     * instance and ignore their argument.
     */
    public static AudioHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AudioHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AudioHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    private AudioHelper(Context context) {
        mContext = context;

        // With one looper thread per instance, decode requests run one at a time, in the order
        // they were sent.
        HandlerThread handlerThread = new HandlerThread("AudioHelper");
        handlerThread.start();

        mAudioHandler = new Handler(handlerThread.getLooper(), this);
        // The priority is set from a task running on the thread, because setThreadPriority with no
        // thread id changes the calling thread.
        mAudioHandler.post(() -> {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            handlerThread.setPriority(Thread.MAX_PRIORITY);
        });

    }

    public void setAudioFile(String path) {
        // A missing file is only logged; the message is still sent, and the decode then fails in
        // setDataSource and clears the fields in the catch block.
        if (!new File(path).exists()) {
            FLog.w(TAG,"no File, file = "+path);
        }

        mAudioHandler.sendMessage(mAudioHandler.obtainMessage(MSG_SET_AUDIO_FILE, path));
    }

    public long getSize() {
        // Size of 16-bit PCM is rate × whole seconds × 2 bytes × channels; for example, 44100 Hz,
        // 3.5 s and 2 channels gives 44100 × 3 × 2 × 2 = 529200, because the fractional second is
        // dropped.
        return mSampleRate * (mDurationUs / 1000000L) * 16 / 8 * mChannelCount;
    }

    private void onSetAudioFile(String path) throws Exception {
        final String fileName = "temp";
        final FileOutputStream os;
        // MODE_PRIVATE truncates the file, so each decode replaces the previous output; the open
        // comes before the try, so a failure here goes to handleMessage.
        os = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaCodec decoder = null;

        try {
            mediaExtractor.setDataSource(path);

            int trackCount = mediaExtractor.getTrackCount();
            int audioTrackIndex = -1;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mimeType = trackFormat.getString(MediaFormat.KEY_MIME);

                // Only the first track whose MIME type starts with "audio/" is used; any later
                // audio tracks are ignored.
                if (mimeType != null && mimeType.startsWith("audio/")) {
                    audioTrackIndex = i;
                    mMediaFormat = trackFormat;
                    mMimeType = mimeType;
                    break;
                }

            }

            // mDurationUs is not reset here, so it keeps the value from the previous file.
            if (audioTrackIndex == -1) {
                mMediaFormat = null;
                mSampleRate = 0;
                mChannelCount = 0;
                mBitRate = 0;
                mMimeType = null;

                os.close();
                mediaExtractor.release();
                return;
            }

            mediaExtractor.selectTrack(audioTrackIndex);

            // Sample rate, channel count and duration must be present, or getInteger/getLong
            // throws into the catch block; bit rate defaults to 0.
            mSampleRate = mMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mChannelCount = mMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            mBitRate = mMediaFormat.getInteger(MediaFormat.KEY_BIT_RATE, 0);
            mDurationUs = mMediaFormat.getLong(MediaFormat.KEY_DURATION);

            int maxInputSize;
            if (mMediaFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                maxInputSize = mMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            } else {
                // Fallback capacity for tmpBuffer when the track gives no maximum input size.
                maxInputSize = 1001000;
            }

            int outSampleSize = 0;
            ByteBuffer tmpBuffer = ByteBuffer.allocate(maxInputSize);
            decoder = MediaCodec.createDecoderByType(mMimeType);
            decoder.configure(mMediaFormat, null, null, 0);
            decoder.start();

            MediaCodec.BufferInfo inBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo outBufferInfo = new MediaCodec.BufferInfo();

            // Each pass queues one input buffer, if one is free, then drains every output buffer
            // that is ready at once; the loop ends when the decoder hands back its end-of-stream
            // output buffer.
            boolean inputDone = false;
            while (true) {
                // Waits up to 101000 µs for a free input buffer; once end of stream is queued, -1
                // skips input so later passes only drain output.
                int index = inputDone ? -1 : decoder.dequeueInputBuffer(101000);

                // A negative sample time means the extractor has passed the last sample, which
                // makes this pass queue the end-of-stream buffer.
                long sampleTime = mediaExtractor.getSampleTime();
                if (index < 0) {
                    // No input buffer this pass, or the end of stream is already queued.
                } else if (sampleTime < 0) {
                    decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    // The sample is read to offset 0 of tmpBuffer, so outSampleSize ends up equal
                    // to the size of that one sample.
                    outSampleSize = 0;

                    inBufferInfo.size = mediaExtractor.readSampleData(tmpBuffer, outSampleSize);
                    outSampleSize += inBufferInfo.size;

                    ByteBuffer inputBuffer = decoder.getInputBuffer(index);

                    // Copies the remaining bytes of tmpBuffer into the codec's own input buffer
                    // before it is queued.
                    inputBuffer.put(tmpBuffer);

                    inBufferInfo.flags = mediaExtractor.getSampleFlags();
                    inBufferInfo.presentationTimeUs = sampleTime;

                    decoder.queueInputBuffer(index, 0, inBufferInfo.size, inBufferInfo.presentationTimeUs, inBufferInfo.flags);

                    inputBuffer.clear();
                    // Moves to the next sample so that the next pass reads a new sample time.
                    mediaExtractor.advance();
                }

                // Drains until dequeueOutputBuffer returns a negative code (timeout, format change
                // and so on); the outer loop then resumes feeding input.
                do {
                    int outIndex = decoder.dequeueOutputBuffer(outBufferInfo, 101000);

                    if ((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        FLog.d(TAG,"outBufferInfo flag is BUFFER_FLAG_END_OF_STREAM");
                    }

                    if (outIndex >= 0) {
                        if (outBufferInfo.size > 0) {
                            ByteBuffer outputBuffer = decoder.getOutputBuffer(outIndex);

                            // Limits the copy to the valid region the codec reported, so no stale
                            // bytes outside it are written to the file.
                            outputBuffer.position(outBufferInfo.offset);
                            outputBuffer.limit(outBufferInfo.offset + outBufferInfo.size);

                            byte[] bytes = new byte[outBufferInfo.size];
                            Arrays.fill(bytes, (byte) 0);

                            outputBuffer.get(bytes);
                            os.write(bytes);

                            outputBuffer.clear();

                        }
                        // Hands the buffer back to the codec; false because nothing is rendered to
                        // a surface.
                        decoder.releaseOutputBuffer(outIndex, false);
                    } else {
                        break;
                    }
                } while (true);

                // outBufferInfo holds the flags of the last buffer dequeued, so the end-of-stream
                // output ends the whole decode.
                if ((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }

            os.flush();
            os.close();

            decoder.stop();
            decoder.release();
            mediaExtractor.release();

        } catch (Exception e) {
            // A failure here clears the same fields as the no-audio case, except mDurationUs.
            e.printStackTrace();
            // A failed decode clears the format fields too, like a file with no audio track.
            mMediaFormat = null;
            mSampleRate = 0;
            mChannelCount = 0;
            mBitRate = 0;
            mMimeType = null;

            os.close();
            if (decoder != null) {
                decoder.release();
            }
            mediaExtractor.release();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message is reported as handled by returning true, including unknown codes, which do
        // nothing.
        switch (msg.what) {
            case MSG_SET_AUDIO_FILE:
                try {
                    onSetAudioFile((String) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return true;
    }

    /**
     * Multiplies each of the first count samples by scale and clamps the result to the 16-bit range;
     * for example, 20000 * 2.0 gives 40000, which is stored as 32767. The array is changed in
     * place.
     */
    private short[] scaleValues(short[] samples, int count, float scale) {
        // Multiplying first in int lets values beyond the short range be seen and clamped before
        // the narrowing cast.
        for (int n = 0; n < count; n++) {
            int value = (int) (samples[n] * scale);
            // clamping
            if (value > Short.MAX_VALUE) {
                value = Short.MAX_VALUE;
            } else if (value < Short.MIN_VALUE) {
                value = Short.MIN_VALUE;
            }
            samples[n] = (short) value;
        }
        return samples;
    }

    public void save() throws IOException {

        // Builds an AAC-LC encoder for mono 16-bit PCM from the sample rate and bit rate of the
        // last decode; it only configures the encoder.
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

        MediaFormat encoderFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate,1);
        encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        encoderFormat.setInteger(MediaFormat.KEY_PCM_ENCODING,AudioFormat.ENCODING_PCM_16BIT
        );

        encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

    }

    /**
     * Maps one and two channels to the output channel masks; any other count gives 0.
     */
    static int getChannelConfig(int channelCount) {
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 2:
                return AudioFormat.CHANNEL_OUT_STEREO;
            default:
                return 0;
        }
    }
}
