/*
 * Captures other apps' playback audio through a MediaProjection, encodes it to AAC with a
 * MediaCodec and writes it to a temporary file as ADTS frames. The constructor builds the encoder,
 * the AudioRecord and an empty temp file. startRecording starts both and launches an IO coroutine
 * that alternates between feeding PCM reads into the encoder and draining encoded frames to the
 * file. stopRecording only clears the volatile isRecording flag, which ends that loop. The
 * coroutine then releases the codec and recorder and reports recordingEnd or recordingFailed
 * depending on isFailed, so an instance records once.
 */
package us.drabevan.screen

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.projection.MediaProjection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import us.drabevan.screen.helpers.Helper

/**
 * The missing-permission lint check is suppressed, so whoever constructs this class must already
 * hold audio capture permission before the AudioRecord is built in init.
 */
@SuppressLint("MissingPermission")
class AudioRecorder(
    dirPath: String,
    mediaProjection: MediaProjection,
    private val audioChannels: Int,
    private val internalAudioCallback: InternalAudioCallback?
) {
    companion object{
        private const val RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val NUM_SAMPLES_PER_READ = 1024
        private const val RECORDER_SAMPLERATE = 44100
        private const val BIT_RATE = 32000
        private const val BYTES_PER_SAMPLE = 2
        private const val BUFFER_SIZE_IN_BYTES = NUM_SAMPLES_PER_READ * BYTES_PER_SAMPLE
        private const val AUDIO_RECORDER_TEMP_FILE = "record_temp.aac"
    }

    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    private val outputDir: String
    private val audioRecord: AudioRecord
    /**
     * Minimum AudioRecord buffer for 44.1 kHz 16-bit PCM: stereo when audioChannels is 2, mono for
     * any other value. It is both the byte count of each read and the encoder's maximum input
     * size, so a full read fits one input buffer.
     */
    private var bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
        if (audioChannels == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO, RECORDER_AUDIO_ENCODING)
    /**
     * Stays uninitialized if encoder creation throws in init; startRecording checks this before
     * touching the codec.
     */
    private lateinit var mediaCodec: MediaCodec
    /**
     * Written by the caller in stopRecording and read by the loops on the IO coroutine, so
     * volatile makes the change visible without locking.
     */
    @Volatile
    private var isRecording = false
    val tempFilename: String

    /**
     * Reset by startRecording and set by the coroutine on read errors, exceptions or failed
     * cleanup; its value at completion picks the callback.
     */
    var isFailed = false
        private set

    init {
        this.outputDir = dirPath
        try {
            // An IOException from creation or configuration is only printed here, leaving
            // mediaCodec unset, so the failure surfaces later in startRecording.
            mediaCodec = createMediaCodec(bufferSize)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val configuration = AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA).addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN).build()
        val format = AudioFormat.Builder().setEncoding(RECORDER_AUDIO_ENCODING)
            .setSampleRate(RECORDER_SAMPLERATE)
            .setChannelMask(if (audioChannels == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO)
            .build()

        audioRecord = AudioRecord.Builder().setAudioFormat(format)
            .setAudioPlaybackCaptureConfig(configuration).build()

        // The temp file has a fixed name inside outputDir, so it is deleted and recreated to give
        // each recorder an empty file; two recorders on the same directory share this path.
        val file = File(outputDir, AUDIO_RECORDER_TEMP_FILE)
        if (file.exists()) {
            file.delete()
        }
        try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        tempFilename = file.absolutePath
    }

    // 7-byte ADTS header for one AAC frame (LC profile, 44.1 kHz, channel count from audioChannels)
    private fun createAdtsHeader(dataLength: Int): ByteArray {
        // The ADTS frame length counts the 7 header bytes plus the payload. For a 364-byte payload
        // it is 371, which is split below as byte 3 low bits 0, byte 4 = 46 and byte 5 top bits 3
        // shl 5 = 96.
        val packetLength = dataLength + 7
        val header = ByteArray(7)
        header[0] = -1
        header[1] = -15
        header[2] = (header[2].toInt() or 64).toByte()
        header[2] = (header[2].toInt() or (((4 shl 2).toByte()).toInt())).toByte()
        // The channel count is split across bytes: its bit 2 goes into byte 2 and its low two bits
        // into the top of byte 3. For 2 channels byte 2 gains 0 and byte 3 gains 128.
        header[2] = (header[2].toInt() or (((audioChannels shr 2).toByte()).toInt())).toByte()
        header[3] = (header[3].toInt() or ((((audioChannels and 3) shl 6).toByte()).toInt())).toByte()
        header[3] = (header[3].toInt() or (((packetLength shr 11) and 3).toByte().toInt())).toByte()
        header[4] = ((packetLength shr 3) and 255).toByte()
        header[5] = (header[5].toInt() or ((packetLength and 7) shl 5).toByte().toInt()).toByte()
        header[5] = (header[5].toInt() or 0x1F).toByte()
        header[6] = (header[6].toInt() or 0xFC).toByte()
        return header
    }

    /**
     * A configure failure releases the codec and is rethrown as IOException, so the single catch
     * in init covers both creation and configuration.
     */
    private fun createMediaCodec(maxInputSize: Int): MediaCodec {
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        val mediaFormat = MediaFormat()
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, RECORDER_SAMPLERATE)
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioChannels)
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize)
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        try {
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            Helper.logEx(e)
            codec.release()
            throw IOException(e)
        }
        return codec
    }

    /**
     * Returns false only on read errors, which ends the loop as a failure. If no input buffer
     * frees up within 10 ms, the PCM just read is dropped but true is still returned.
     */
    private fun handleCodecInput(audioRecord: AudioRecord, mediaCodec: MediaCodec): Boolean {
        val buffer = ByteArray(bufferSize)
        val read: Int = audioRecord.read(buffer, 0, bufferSize)
        if (read == AudioRecord.ERROR_INVALID_OPERATION || read == AudioRecord.ERROR_BAD_VALUE || read > bufferSize) {
            return false
        }
        val dequeueInputBuffer = mediaCodec.dequeueInputBuffer(10000L)
        if (dequeueInputBuffer >= 0) {
            val inputBuffer = mediaCodec.getInputBuffer(dequeueInputBuffer)!!
            inputBuffer.put(buffer)
            // Only `read` bytes are queued even though the whole array was copied. End of stream
            // is flagged only if isRecording turned false before this call.
            mediaCodec.queueInputBuffer(dequeueInputBuffer, 0, read, 0L, if (isRecording) 0 else MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        }
        return true
    }

    /**
     * Polls without waiting until the codec has nothing ready or recording stops. Negative results
     * other than TRY_AGAIN_LATER, such as format changes, are skipped and polled again.
     */
    private fun handleCodecOutput(mediaCodec: MediaCodec, bufferInfo: MediaCodec.BufferInfo, fileOutputStream: OutputStream) {
        var dequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(bufferInfo, 0L)
        while (isRecording && dequeueOutputBuffer != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (dequeueOutputBuffer >= 0) {
                val outputBuffer = mediaCodec.getOutputBuffer(dequeueOutputBuffer)!!
                outputBuffer.position(bufferInfo.offset)
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                // Codec-config buffers are released without being written; every other buffer is
                // written as a header sized from bufferInfo.size followed by exactly the valid
                // bytes set by position and limit.
                if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    fileOutputStream.write(createAdtsHeader(bufferInfo.size))
                    val data = ByteArray(outputBuffer.remaining())
                    outputBuffer.get(data)
                    fileOutputStream.write(data)
                }
                mediaCodec.releaseOutputBuffer(dequeueOutputBuffer, false)
            }
            dequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(bufferInfo, 0L)
        }
    }

    /**
     * Stops the codec before the recorder and releases both. It throws IllegalStateException in a
     * wrong codec state, which each caller catches.
     */
    private fun stop() {
        mediaCodec.stop()
        val recordingState = audioRecord.state
        Helper.logI("stopRecording, state $recordingState")
        if (recordingState == AudioRecord.STATE_INITIALIZED) {
            audioRecord.stop()
        }
        mediaCodec.release()
        audioRecord.release()
    }

    /**
     * If the file cannot be opened, it marks failure, releases the codec and recorder, and
     * returns. Otherwise, once the loop ends by stop, error or exception, it still attempts stop
     * and close, and any failure there also sets isFailed.
     */
    private suspend fun writeAudioToFile() {
        withContext(Dispatchers.IO) {
            val fileOutputStream: FileOutputStream
            try {
                fileOutputStream = FileOutputStream(tempFilename)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Helper.logI("AudioRecorder failed with " + e.message)
                isFailed = true
                try {
                    stop()
                } catch (ise: IllegalStateException) {
                    ise.printStackTrace()
                }
                return@withContext
            }
            val bufferInfo = MediaCodec.BufferInfo()
            Helper.logI("Write audio data to $tempFilename")
            try {
                while (isRecording) {
                    // Each iteration does one read and queue, then drains whatever encoded output
                    // is ready.
                    isFailed = !handleCodecInput(audioRecord, mediaCodec)
                    if (!isFailed) {
                        handleCodecOutput(mediaCodec, bufferInfo, fileOutputStream)
                    } else {
                        break
                    }
                }
            } catch (ex: Exception) {
                // Loop errors are logged and set isFailed; cleanup below still runs.
                Helper.logEx(ex)
                isFailed = true
            }
            try {
                stop()
            } catch (e: IllegalStateException) {
                isFailed = true
            }
            try {
                fileOutputStream.close()
            } catch (e: IOException) {
                isFailed = true
                e.printStackTrace()
            }
        }
    }

    /**
     * Without a codec it reports failure at once and launches nothing. recordingStarted fires
     * before the codec starts. An uninitialized AudioRecord is not started, so its first read
     * errors and the loop fails.
     */
    fun startRecording() {
        if (!::mediaCodec.isInitialized) {
            isFailed = true
            internalAudioCallback?.recordingFailed()
            return
        }
        val state = audioRecord.state
        if (state == AudioRecord.STATE_INITIALIZED) {
            audioRecord.startRecording()
        }
        this.internalAudioCallback?.recordingStarted()
        mediaCodec.start()
        isFailed = false
        isRecording = true
        scope.launch(Dispatchers.IO) {
            isRecording = true
            writeAudioToFile()
            isRecording = false
        }.invokeOnCompletion {
            if (!isFailed) {
                internalAudioCallback?.recordingEnd()
            } else {
                internalAudioCallback?.recordingFailed()
            }
        }
    }

    /**
     * Returns immediately; release and the completion callback happen later on the coroutine.
     */
    fun stopRecording() {
        isRecording = false
    }

    /**
     * recordingStarted and the early recordingFailed run on the thread calling startRecording;
     * recordingEnd and the later recordingFailed run from the coroutine's completion handler.
     */
    interface InternalAudioCallback {
        fun recordingEnd()

        fun recordingFailed()

        fun recordingStarted()
    }
}
