/*
 * Declares reader operations on ExtractorInput: output setup, a boolean sniff, int-returning reads
 * that may hit EOF, seek and release.
 */
package unnamed;

import com.google.android.exoplayer.z;

import java.io.EOFException;

public interface Extractor {
	void setOutput(ExtractorOutput output);
	boolean sniff(ExtractorInput input) throws z;
	int read(ExtractorInput input, PositionHolder seekPosition) throws z, EOFException;
	void seek();
	void release();
}
