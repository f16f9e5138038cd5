// Stand-in for the mastering engine of the site that app_url names: it reads a 16-bit PCM WAV,
// measures it (RMS and peak in dBFS), applies a plain three-band EQ and scales it to the asked
// loudness, and writes the result as a 16-bit PCM WAV.
package backend;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Audio {

    /** Interleaved samples in [-1, 1] with their layout. */
    static final class Track {
        final int channels, rate;
        final double[] samples;

        Track(int channels, int rate, double[] samples) {
            this.channels = channels;
            this.rate = rate;
            this.samples = samples;
        }
    }

    private Audio() {
    }

    /** Reads a RIFF/WAVE file holding 16-bit PCM; anything else is refused with an IOException. */
    static Track read(byte[] data) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("The file is not a WAV file; only 16-bit PCM WAV can be mastered");
        }
        int channels = 0, rate = 0, bits = 0, format = 0;
        int pos = 12;
        while (pos + 8 <= data.length) {
            int id = b.getInt(pos), size = b.getInt(pos + 4), body = pos + 8;
            if (size < 0 || body + size > data.length) {
                size = data.length - body;
            }
            if (id == 0x20746d66 && size >= 16) { // "fmt "
                format = b.getShort(body) & 0xffff;
                channels = b.getShort(body + 2);
                rate = b.getInt(body + 4);
                bits = b.getShort(body + 14);
                if (format == 0xfffe && size >= 26) {
                    format = b.getShort(body + 24) & 0xffff;
                }
            } else if (id == 0x61746164) { // "data"
                if (format != 1 || bits != 16 || channels < 1) {
                    throw new IOException("Unsupported WAV encoding; only 16-bit PCM can be mastered");
                }
                double[] s = new double[size / 2 / channels * channels];
                if (s.length == 0) {
                    throw new IOException("The WAV file holds no audio");
                }
                for (int i = 0; i < s.length; i++) {
                    s[i] = b.getShort(body + 2 * i) / 32768.0;
                }
                return new Track(channels, rate, s);
            }
            pos = body + size + (size & 1);
        }
        throw new IOException("The WAV file has no audio data");
    }

    /** RMS level of the samples in dBFS (-96 for silence). */
    static double rmsDb(double[] s) {
        double sum = 0;
        for (double v : s) {
            sum += v * v;
        }
        return toDb(Math.sqrt(sum / s.length));
    }

    /** Peak level of the samples in dBFS (-96 for silence). */
    static double peakDb(double[] s) {
        double peak = 0;
        for (double v : s) {
            peak = Math.max(peak, Math.abs(v));
        }
        return toDb(peak);
    }

    private static double toDb(double v) {
        return v <= 0 ? -96 : Math.max(-96, 20 * Math.log10(v));
    }

    /**
     * Masters the track: low (below ~250 Hz), mid and high (above ~4 kHz) bands get the given gains
     * in dB, then the whole is scaled so its RMS is loudnessDb and hard-limited at full scale.
     */
    static Track master(Track in, double loudnessDb, double lowDb, double midDb, double hiDb) {
        int ch = in.channels;
        double aLow = 1 - Math.exp(-2 * Math.PI * 250.0 / in.rate);
        double aHi = 1 - Math.exp(-2 * Math.PI * 4000.0 / in.rate);
        double gLow = Math.pow(10, lowDb / 20), gMid = Math.pow(10, midDb / 20), gHi = Math.pow(10, hiDb / 20);
        double[] lp1 = new double[ch], lp2 = new double[ch];
        double[] out = new double[in.samples.length];
        for (int i = 0; i < out.length; i++) {
            int c = i % ch;
            double x = in.samples[i];
            lp1[c] += aLow * (x - lp1[c]);
            lp2[c] += aHi * (x - lp2[c]);
            double low = lp1[c], hi = x - lp2[c], mid = x - low - hi;
            out[i] = gLow * low + gMid * mid + gHi * hi;
        }
        double gain = Math.pow(10, (loudnessDb - rmsDb(out)) / 20);
        for (int i = 0; i < out.length; i++) {
            out[i] = Math.max(-1, Math.min(32767 / 32768.0, out[i] * gain));
        }
        return new Track(ch, in.rate, out);
    }

    /** Writes the track as a 16-bit PCM WAV file. */
    static byte[] write(Track t) {
        int dataSize = t.samples.length * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + dataSize).putInt(0x45564157);
        b.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) t.channels)
                .putInt(t.rate).putInt(t.rate * t.channels * 2).putShort((short) (t.channels * 2)).putShort((short) 16);
        b.putInt(0x61746164).putInt(dataSize);
        for (double v : t.samples) {
            b.putShort((short) Math.round(v * 32768.0));
        }
        return b.array();
    }
}
