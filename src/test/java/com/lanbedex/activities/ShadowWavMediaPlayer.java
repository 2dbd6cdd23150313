/*
 * Gives Robolectric's MediaPlayer each WAV file's real duration. Both setDataSource overloads
 * register a MediaInfo for the source before calling the parent, since ShadowMediaPlayer expects
 * media info for a source when it is set. wavDuration walks the RIFF chunks through the file
 * descriptor, takes the byte rate from the fmt chunk and divides the data chunk's size by it.
 */
package com.lanbedex.activities;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Host configuration: MediaPlayer learns each WAV's real duration from the file itself. */
@Implements(MediaPlayer.class)
public class ShadowWavMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(wavDuration(fd, offset), 0));
		super.setDataSource(fd, offset, length);
	}

	/** MediaPlayer.create(context, resid) comes here as android.resource://package/resid. */
	@Implementation
	protected void setDataSource(String path) throws IOException {
		// Only android.resource paths are measured here; any other path goes to the parent
		// unchanged.
		if (path.startsWith("android.resource://")) {
			// The resource ID is the last path segment, so a path ending in /pkg/42 gives 42.
			int resId = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(resId)) {
				addMediaInfo(DataSource.toDataSource(path), new MediaInfo(wavDuration(afd.getFileDescriptor(), afd.getStartOffset()), 0));
			}
		}
		super.setDataSource(path);
	}

	/** Duration in ms of the RIFF WAVE file at offset: the data chunk's size over the byte rate. */
	static int wavDuration(FileDescriptor fd, long offset) throws IOException {
		FileChannel channel = new FileInputStream(fd).getChannel();
		ByteBuffer chunk = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
		// Skips the 12-byte RIFF header (the RIFF ID, file size and WAVE tag) to reach the first
		// chunk.
		long pos = offset + 12;
		int byteRate = 0;
		while (true) {
			chunk.clear();
			// Each pass reads 12 bytes: the 8-byte chunk header plus the first 4 bytes of the
			// body. A short read means the file ended before a data chunk was found.
			if (channel.read(chunk, pos) < 12)
				throw new IOException("no data chunk in the WAV file");
			String id = new String(chunk.array(), 0, 4, StandardCharsets.US_ASCII);
			int size = chunk.getInt(4);
			if (id.equals("fmt ")) {
				ByteBuffer fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
				channel.read(fmt, pos + 8);
				// The byte rate lies at offset 8 of the fmt body, after the 2-byte format, the
				// 2-byte channel count and the 4-byte sample rate.
				byteRate = fmt.getInt(8);
			} else if (id.equals("data")) {
				// A data chunk of 44100 bytes at a byte rate of 88200 gives 500 ms. If no fmt
				// chunk came before it, byteRate is still 0 and the long division throws
				// ArithmeticException.
				return (int) (size * 1000L / byteRate);
			}
			// Chunk bodies are padded to an even length, so an odd size skips one extra byte.
			pos += 8 + size + (size & 1);
		}
	}
}
